/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.ralvatra.androidapp.local.model;

public class NewSchoolArea {
}
