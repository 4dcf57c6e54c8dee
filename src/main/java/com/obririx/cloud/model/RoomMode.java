package com.obririx.cloud.model;

/**
 * One room of the legacy home API. The app only keeps the list of rooms; it reads no field of
 * them.
 */
public class RoomMode {
}
