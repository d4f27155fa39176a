/*
 * Lets the user pick one of three lock screen styles from a grid of preview images. The choice is
 * stored through StylePreferences as index 0, 1 or 2, the same values LockScreenActivity switches
 * on. Each grid cell is half the screen height and shows a check mark when its position equals the
 * stored style. A tap moves the check mark on the visible cells, then saves the choice and shows a
 * toast. onResume writes the stored style back without a toast.
 */
package com.drarotra.lockscreen.photo.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarotra.lockscreen.photo.R;
import com.drarotra.lockscreen.photo.controller.StylePreferences;
import com.drarotra.lockscreen.photo.utils.PasscodeUtils;

public class StyleFragment extends Fragment implements View.OnClickListener {


  private static final String TAG = StyleFragment.class.getSimpleName();
  ViewGroup containerView, rootView;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.style_mode_layout,container,false);
  }

  /**
   * Uses getView(), so it works only after onCreateView has returned a view, as it has by
   * onViewCreated.
   */
  private View findView(@IdRes int id) {
    return getView().findViewById(id);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupToolbar();
    setupGrid();
  }

  private void setupGrid() {
    GridView gridView = (GridView) findView(R.id.grid_view);
    gridView.setAdapter(new BaseAdapter() {
      // Index i holds the preview for style i, in the same order selectStyle uses for its toasts.
      private int[] previews={R.drawable.prev_classic,R.drawable.prev_modern,R.drawable.prev_iphone};
      @Override public int getCount() {
        // Fixed at three, which matches the length of previews and the number of styles
        // selectStyle handles.
        return 3;
      }

      @Override public Object getItem(int position) {
        return null;
      }

      @Override public long getItemId(int position) {
        return position;
      }

      @Override public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout parentLayout;
        // Reuses a recycled cell when one is given. style_item must be a FrameLayout with the
        // preview at child 0 and the check image at child 1.
        if (convertView == null) {
          parentLayout =
              (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.style_item, null);
        } else {
          parentLayout = (FrameLayout) convertView;
        }
        // Index 1 of getScreenSize is used as the screen height. For example, a height of 1920
        // gives cells 960 px tall.
        int screenHeight = PasscodeUtils.getScreenSize(getActivity())[1];
        int gridHeight = (int) (screenHeight*0.5);
        parentLayout.setLayoutParams(
            new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,gridHeight));
        // Read from preferences for each cell, so any rebinding shows the most recently saved
        // choice.
        int selectedPosition  =StylePreferences.getStyle(getActivity());
        ImageView check = (ImageView) parentLayout.getChildAt(1);
        ImageView preview = (ImageView) parentLayout.getChildAt(0);
        preview.setImageResource(previews[position]);
        if (selectedPosition==position)
          check.setImageResource(R.drawable.ic_check_circle_black_24dp);
        else
          check.setImageBitmap(null);

        return parentLayout;
      }
    });
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick pos: "+position);
        // Sets the check marks directly on the grid's children instead of refreshing the adapter.
        // Child i stands for position i only while all three cells are laid out starting from the
        // first one.
        for (int i = 0; i < 3; i++) {
          ViewGroup parentLayout = (ViewGroup) parent.getChildAt(i);
          ImageView check = (ImageView) parentLayout.getChildAt(1);
          if (i!=position){
            check.setImageBitmap(null);
          }else
            check.setImageResource(R.drawable.ic_check_circle_black_24dp);
        }

        // Saves the choice and shows a toast naming the chosen style.
        selectStyle(position,false);
      }
    });
  }

  @Override public void onResume() {
    super.onResume();

    // Writes the stored value back with silent set, so returning to this screen shows no toast.
    int selectedStyle=StylePreferences.getStyle(getActivity());
    selectStyle(selectedStyle,true);
  }

  /**
   * The toolbar becomes the activity's action bar, and its back arrow calls the activity's
   * onBackPressed.
   */
  private void setupToolbar() {
    Toolbar toolbar = getView().findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.style);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
  }

  /**
   * The clicked view must carry an Integer style index as its tag.
   */
  @Override public void onClick(final View v) {
    int position = (int) v.getTag();
    selectStyle(position,false);
  }

  /**
   * Always saves the position; silent only suppresses the toast. Positions outside 0 to 2 are
   * still saved but show no toast.
   */
  private void selectStyle(int position,boolean silent) {
    StylePreferences.setStyle(position,getActivity());
    if (!silent)
      switch (position){
        case 0:
          PasscodeUtils.showToast(getActivity(),R.string.classic_style_selected);
          break;
        case 1:
          PasscodeUtils.showToast(getActivity(),R.string.modern_style_selected);
          break;
        case 2:
          PasscodeUtils.showToast(getActivity(),R.string.iphone_style_selected);
          break;
      }
  }
}
