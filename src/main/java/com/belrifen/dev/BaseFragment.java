package com.belrifen.dev;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment
{
}
