/*
 * Callback pair: onError carries no data, onResult receives one localidad string.
 */
package com.ralvorio.library.Interface;

public interface IEventsAsync {
   void    onError();
   void    onResult(String localidad);
}
