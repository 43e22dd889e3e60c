/*
 * Callback contract of four button handlers, each receiving an Android Bundle of arguments.
 */
package com.ralvorio.library.Interface;

import android.os.Bundle;

public interface IEventDialogServics {
    void PositiveButton(Bundle args);
    void AlerteButton(Bundle args);
    void NavButton(Bundle args);
    void MsgButton(Bundle args);
}
