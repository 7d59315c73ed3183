package com.fw.map;

import android.app.Fragment;

/**
 * The fragment every map view is: MapFragment2 and its providers.
 */
public abstract class BaseMapFragment extends Fragment {
}
