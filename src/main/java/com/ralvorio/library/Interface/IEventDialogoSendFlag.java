/*
 * Callback contract of seven handlers, each receiving an Android Bundle of arguments.
 */
package com.ralvorio.library.Interface;

import android.os.Bundle;

public interface IEventDialogoSendFlag {
    void PositiveButton(Bundle args);
    void NegativeButton(Bundle args);
    /**
     * The five ImagButton handlers share one signature and differ only by number.
     */
    void ImagButton1(Bundle args);
    void ImagButton2(Bundle args);
    void ImagButton3(Bundle args);
    void ImagButton4(Bundle args);
    void ImagButton5(Bundle args);
}
