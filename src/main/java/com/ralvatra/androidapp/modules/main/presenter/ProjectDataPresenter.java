/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.ralvatra.androidapp.modules.main.presenter;

public class ProjectDataPresenter {
}
