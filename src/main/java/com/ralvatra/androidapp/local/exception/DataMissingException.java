/*
 * Checked exception with no message or state of its own.
 */
package com.ralvatra.androidapp.local.exception;

public class DataMissingException extends Exception{
}
