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

/**
 * First onboarding page. A tap-and-release on the right half replaces the container with the second
 * page; the left half does nothing here.
 */
public class OnBoadingFirstFragment extends Fragment {

    /**
     * Raw x of the down and up events in view pixels; x1 keeps the last ACTION_DOWN until the next
     * one.
     */
    private float x1, x2;
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private static final int SCREEN_WIDTH_DIVIDER = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.onboading_first_page, container, false);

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
                // Removing this fragment and then popping the back stack both run, so skip leaves
                // onboarding even when no back stack entry exists.
                transaction.remove(OnBoadingFirstFragment.this); // 현재 Fragment 제거
                transaction.commit();

                // 백스택 정리
                fragmentManager.popBackStack();
            }
        });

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

                        // Both points must lie on the same side of the midpoint. A drag that
                        // crosses it, or ends exactly on it, does nothing. With a 1080 px width
                        // the midpoint is 540 after integer division.
                        if (x1 < v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 < v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 왼쪽을 터치했을 때
                        } else if (x1 > v.getWidth() / SCREEN_WIDTH_DIVIDER && x2 > v.getWidth() / SCREEN_WIDTH_DIVIDER) {
                            // 화면 오른쪽을 터치했을 때
                            // 다음 페이지 ("Second Page" 또는 "Third Page")를 표시하는 Fragment 생성 및 보여주기
                            OnBoadingSecondFragment SecondFragment = new OnBoadingSecondFragment();

                            FragmentActivity activity = requireActivity();
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            // The page is swapped inside webViewContainer without a back stack
                            // entry, so Back does not return to this page.
                            transaction.replace(R.id.webViewContainer, SecondFragment);
                            transaction.commit();
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is required for ACTION_UP to reach
                // this listener.
                return true;
            }
        });


        return rootView;
    }
}
