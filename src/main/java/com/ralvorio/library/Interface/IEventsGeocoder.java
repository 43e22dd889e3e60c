/*
 * Callback pair: onResult receives one localidad string, onError carries no data.
 */
package com.ralvorio.library.Interface;

public interface IEventsGeocoder{
    void onResult(String localidad);
    void onError();
}
