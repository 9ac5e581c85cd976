/*
 * A single callback carrying a request code, a payload and a list position.
 */
package com.taltarix.app.listeners;

public interface onClickEventListener {

    void clickEvent(int requestCode, Object response, int position);

}
