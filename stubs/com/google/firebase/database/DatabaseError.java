package com.google.firebase.database;

/** Stand-in for the realtime database's error; the in-memory database never cancels a listener. */
public class DatabaseError {
}
