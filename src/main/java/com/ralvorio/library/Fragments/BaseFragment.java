/*
 * Shared base for the library's fragments: its public fields hold the application object and a
 * progress dialog, which subclasses assign and use directly.
 */
package com.ralvorio.library.Fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.ralvorio.library.Library;

public class BaseFragment extends Fragment {
    public Library App;
    public ProgressDialog mProgressDialog;

    public int IdTypeCapasidad;


}
