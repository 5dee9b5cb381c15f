/*
 * Second onboarding page: a tap-and-release on the left half swaps the first page into the
 * container, one on the right half swaps in the third page, and the skip text removes this page
 * and pops the back stack. The touch listener stores the press x in a field and compares it with
 * the release x, so the two events share state across calls.
 */
package com.braretro.android.me.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braretro.android.me.R;

public class OnBoadingSecondFragment extends Fragment {
    /**
     * x1 is written on ACTION_DOWN and read on the following ACTION_UP; x2 holds the release
     * point.
     */
    private float x1, x2;
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private static final int SCREEN_WIDTH_DIVIDER = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboading_second_page, container, false);

        // TextView를 찾아서 클릭 이벤트를 설정합니다.
        TextView skipTextView = rootView.findViewById(R.id.skipTextView);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 액티비티 가져오기
                FragmentActivity activity = getActivity();
                // 프래그먼트 매니저 가져오기
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                // 프래그먼트 트랜잭션 시작
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Both the removal and the back stack pop are queued by the FragmentManager rather
                // than run at once.
                transaction.remove(OnBoadingSecondFragment.this); // 현재 Fragment 제거
                transaction.commit();

                // 백스택 정리
                fragmentManager.popBackStack();
            }
        });

        // This listener is on the root view only, so touches consumed by child views such as the
        // skip text never reach it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 화면 터치 시 첫 번째 x 좌표 저장
                        x1 = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        float deltaX = x2 - x1;

                        // The midline is getWidth() / 2 in int arithmetic, e.g. width 1081 gives
                        // 540. Press at 300 and release at 200 goes back; press at 300 and release
                        // at 700 crosses the line and matches neither branch, and neither does a
                        // point exactly on 540.
                        if (x1 < v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 < v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 왼쪽을 터치했을 때
                            // 이전 페이지 ("First Page" 또는 "...")를 표시하는 Fragment 생성 및 보여주기
                            OnBoadingFirstFragment firstFragment = new OnBoadingFirstFragment();

                            // requireActivity throws IllegalStateException if the fragment is no
                            // longer attached when the release arrives.
                            FragmentActivity activity = requireActivity();
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            // replace swaps out whatever sits in webViewContainer; with no
                            // addToBackStack call the page left behind is not recorded on the back
                            // stack.
                            transaction.replace(R.id.webViewContainer, firstFragment);
                            transaction.commit();
                        } else if (x1 > v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 > v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 오른쪽을 터치했을 때
                            // 다음 페이지 ("Second Page" 또는 "Third Page")를 표시하는 Fragment 생성 및 보여주기
                            OnBoadingThirdFragment SecondFragment = new OnBoadingThirdFragment();

                            FragmentActivity activity = requireActivity();
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.webViewContainer, SecondFragment);
                            transaction.commit();
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps this view receiving
                // the rest of the gesture; returning false on the press would mean no ACTION_UP
                // arrives here.
                return true;
            }
        });

        return rootView;
    }
}
