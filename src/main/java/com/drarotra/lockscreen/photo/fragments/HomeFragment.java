/*
 * Inflates the home layout and routes its three buttons to onClick. From there it swaps in the
 * style picker, starts the lock screen activity or asks the host to show the more apps dialog.
 */
package com.drarotra.lockscreen.photo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.activities.LockScreenActivity;
import com.drarotra.lockscreen.photo.activities.MainActivity;

/**
 * Home screen: opens the style picker, starts the lock screen and shows the more apps dialog.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_home, container, false);
    view.findViewById(R.id.btn_style).setOnClickListener(this);
    view.findViewById(R.id.btn_lock).setOnClickListener(this);
    view.findViewById(R.id.btn_more_apps).setOnClickListener(this);
    return view;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_style:
        // Replacing the fragment in R.id.root and adding the step to the back stack is what lets
        // back return to this screen.
        getFragmentManager().beginTransaction().replace(R.id.root, new StyleFragment())
            .addToBackStack(null).commit();
        break;
      case R.id.btn_lock:
        startActivity(new Intent(getActivity(), LockScreenActivity.class));
        break;
      case R.id.btn_more_apps:
        ((MainActivity) getActivity()).showCrossAppsDialog();
        break;
    }
  }
}
