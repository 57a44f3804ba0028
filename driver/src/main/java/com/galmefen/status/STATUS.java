/*
 * Lists eight status values as plain constants with no attached data or behavior.
 */
package com.galmefen.status;

public enum STATUS {
    Run,
    Done,
    Error,
    Pause,
    Stop,
    Waiting,
    Calcel,
    Pospone
}
