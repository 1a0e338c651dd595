/*
 * Lets a custom view answer a back press with a boolean result.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

public interface BlockingBackCustomView {
    public boolean onBackPressed();
}
