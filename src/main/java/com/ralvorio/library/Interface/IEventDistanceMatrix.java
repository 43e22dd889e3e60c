/*
 * Single-method callback receiving a distance and a tiempo, both as plain strings.
 */
package com.ralvorio.library.Interface;

public interface IEventDistanceMatrix{
    void OnResult(String distance, String tiempo);
}
