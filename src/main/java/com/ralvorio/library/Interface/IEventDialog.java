/*
 * Callback contract of two handlers, each receiving an Android Bundle of arguments.
 */
package com.ralvorio.library.Interface;

import android.os.Bundle;

public interface IEventDialog {
   void PositiveButton(Bundle args);
   void NegativeButton(Bundle args);
}
