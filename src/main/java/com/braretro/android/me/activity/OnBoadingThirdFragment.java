/*
 * Third and last onboarding page. A tap-and-release on the left half swaps the first page into the
 * container, while one on the right half, the skip text and the button all end onboarding the same
 * way: remove this fragment, then pop the back stack. The touch listener keeps the press x in a
 * field and reads it again on release, so press and release share state across calls.
 */
package com.braretro.android.me.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braretro.android.me.R;

public class OnBoadingThirdFragment extends Fragment {

    /**
     * x1 is written on ACTION_DOWN and read by the next ACTION_UP; x2 holds the release point.
     */
    private float x1, x2;
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private static final int SCREEN_WIDTH_DIVIDER = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboading_third_page, container, false);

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
                // The removal is committed first and the pop requested after; both are queued by
                // the FragmentManager rather than run immediately.
                transaction.remove(OnBoadingThirdFragment.this); // 현재 Fragment 제거
                transaction.commit();

                // 백스택 정리
                fragmentManager.popBackStack();
            }
        });

        // Button 찾기
        Button myButton = rootView.findViewById(R.id.myButton);
        // Button에 대한 클릭 이벤트 리스너 설정
        myButton.setOnClickListener(new View.OnClickListener() {
            // Same steps as the skip text, so this button and skipping leave the screen in the
            // same state.
            @Override
            public void onClick(View view) {
                // 액티비티 가져오기
                FragmentActivity activity = getActivity();
                // 프래그먼트 매니저 가져오기
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                // 프래그먼트 트랜잭션 시작
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(OnBoadingThirdFragment.this); // 현재 Fragment 제거
                transaction.commit();

                // 백스택 정리
                fragmentManager.popBackStack();
            }
        });


        // Attached to the root view, so touches taken by the skip text or the button never reach
        // this listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only press and release are handled; moves and other actions fall through and are
                // still consumed by the return below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 화면 터치 시 첫 번째 x 좌표 저장
                        x1 = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        float deltaX = x2 - x1;

                        // With width 1080 the midline is 540. Press 200, release 100 shows the
                        // first page; press 700, release 900 ends onboarding; press 200, release
                        // 800 crosses the midline and does nothing, as does either point exactly
                        // on 540.
                        if (x1 < v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 < v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 왼쪽을 터치했을 때
                            // 이전 페이지 ("First Page" 또는 "...")를 표시하는 Fragment 생성 및 보여주기
                            OnBoadingFirstFragment firstFragment = new OnBoadingFirstFragment();

                            // requireActivity throws IllegalStateException if the fragment was
                            // detached before the release arrived.
                            FragmentActivity activity = requireActivity();
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            // Going back skips the second page and lands on the first, and with no
                            // addToBackStack the third page is not kept to return to.
                            transaction.replace(R.id.webViewContainer, firstFragment);
                            transaction.commit();
                        } else if (x1 > v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 > v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 오른쪽을 터치했을 때


                            FragmentActivity activity = getActivity();
                            // 프래그먼트 매니저 가져오기
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();

                            // 프래그먼트 트랜잭션 시작
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // This branch ends onboarding exactly as the skip text and the button
                            // do.
                            transaction.remove(OnBoadingThirdFragment.this); // 현재 Fragment 제거
                            transaction.commit();

                            // 백스택 정리
                            fragmentManager.popBackStack();
                        }
                        break;
                }
                // Returning true on ACTION_DOWN is what keeps ACTION_UP coming to this view.
                return true;
            }
        });




        return rootView;
    }
}
