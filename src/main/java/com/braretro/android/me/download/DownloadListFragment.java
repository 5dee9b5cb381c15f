package com.braretro.android.me.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretro.android.me.R;
import com.braretro.android.me.activity.HomeActivity;
import com.braretro.android.me.activity.LaboratoryFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Screen listing the novels downloaded by the logged-in member, with total count, membership date
 * and a sort menu.
 */
public class DownloadListFragment extends Fragment {
    private RecyclerView recyclerView;
    private DownloadListAdapter adapter;
    private ImageView backListBtn;
    private TextView backText;
    private TextView noDataText;
    private TextView totalNovel;
    private TextView plusDateTextView;
    private ImageView sortBtn;
    private TextView sortTextView;
    private DatabaseHelper databaseHelper;
    private PopupWindow popupWindow;
    private int check = 0;
    /**
     * check is stored but no shown code reads it.
     */
    public DownloadListFragment(int check){this.check = check;}
    public DownloadListFragment(){}

    /**
     * Public; cleared before each fill, so a view re-created on the same instance lists its rows
     * once.
     */
    public List<NovelListInfo> tempList = new ArrayList<>();

    // 새로운 정렬 메뉴 팝업 표시 메서드
    private void showSortPopupMenu(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a PopupWindow supplies its own container.
        View popupView = inflater.inflate(R.layout.etc_custom_dropdown_menu, null);

        // 정렬 메뉴 항목 클릭 시 동작 설정
        TextView sortAlphabetical = popupView.findViewById(R.id.sort_alphabetical);
        sortAlphabetical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 제목순 정렬 클릭 시 동작
                adapter.sort(Comparator.comparing(NovelListInfo::getNovelName));
                popupWindow.dismiss();
            }
        });

        TextView sortDate = popupView.findViewById(R.id.sort_date);
        sortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 날짜순 정렬 클릭 시 동작 (저장된 순서)
                adapter.sort(Comparator.comparingInt(NovelListInfo::getId));
                popupWindow.dismiss(); // 팝업창 종료
            }
        });

        // 팝업창 생성
        int popupWidth = anchorView.getWidth();
        // The popup matches the anchor's width so it lines up under the sort label.
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // 그림자 효과 추가
        popupWindow.setElevation(10f);

        // Focusable lets a touch outside or the back key dismiss the popup.
        popupWindow.setFocusable(true);

        // anchorView 기준으로 밑에 붙어서 나타나도록 설정
        popupWindow.showAsDropDown(anchorView);
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras so view models get no default arguments from this fragment.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    @SuppressLint({"MissingInflatedId", "ResourceType"})
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {
        //1. screen에 보일 UI 를 inflate 한다 (레이아웃 inflate)
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        noDataText = view.findViewById(R.id.noDataTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        backListBtn = view.findViewById(R.id.backListBtn);
        backText = view.findViewById(R.id.backText);
        totalNovel = view.findViewById(R.id.totalNovel);
        plusDateTextView = view.findViewById(R.id.plusDateTextView);
        sortBtn = view.findViewById(R.id.sortBtn);
        sortTextView = view.findViewById(R.id.sortTextView);


        // RecyclerView 레이아웃 매니저 설정
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // DownloadListAdapter 초기화
        adapter = new DownloadListAdapter();

        // 시스템 UI 조정하는 코드  (하단 네비게이션 색상 변경)
        Window window = getActivity().getWindow();
        // Changes the activity window, so the colour stays after this fragment is gone unless
        // another screen resets it.
        window.setNavigationBarColor(Color.parseColor("#848484")); // 하단 네비게이션바 색상 변경

        // 데이터베이스 헬퍼 초기화
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getActivity());
        }

        // SharedPreferences에서 현재 로그인한 사용자의 mem_no 가져오기
        SharedPreferences pref = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        // An empty default means no logged-in member; with rows present, Integer.parseInt below
        // would then throw.
        String memNo = pref.getString("mem_no", "");

        String episodeDate = pref.getString("mem_plus_date", "0000-00-00 00:00:00");
        plusDateTextView.setText("PLUS 멤버십 : " + episodeDate + " 까지");

        // 데이터베이스에서 해당 mem_no에 해당하는 novels와 episodes 가져오기
        Cursor cursor = databaseHelper.getNovelsWithEpisodesByMember(memNo);
        tempList.clear(); // 같은 인스턴스에서 뷰를 다시 만들 때 중복 방지

        // The cursor is closed only after both branches, so an early return added here would leak
        // it.
        if (cursor.getCount() == 0) {
            // 만약 데이터가 없는 경우, recyclerView 숨기고 noDataTextView를 보여줌
            recyclerView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            // 데이터가 있는 경우, recyclerView를 보여주고 noDataTextView 숨김
            databaseHelper.printEpisodesForMember(Integer.parseInt(memNo));
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);


            // 커서를 순회하면서 정보를 리스트에 추가
            while (cursor.moveToNext()) {
                // 커서로부터 정보 추출하여 임시로 저장할 변수 생성
                @SuppressLint("Range") String id = cursor.getString(cursor.getColumnIndex("id"));
                @SuppressLint("Range") String novelName = cursor.getString(cursor.getColumnIndex("novel_name"));
                @SuppressLint("Range") String novelCover = cursor.getString(cursor.getColumnIndex("novel_cover"));
                @SuppressLint("Range") String novelNo = cursor.getString(cursor.getColumnIndex("novel_no"));
                @SuppressLint("Range") String writerNick = cursor.getString(cursor.getColumnIndex("writer_nick"));


                // NovelListInfo 객체 생성 및 초기화
                NovelListInfo novelInfo = new NovelListInfo(Integer.parseInt(id), Integer.parseInt(memNo), Integer.parseInt(novelNo), novelName, novelCover, writerNick);

                // 생성한 객체를 리스트에 추가
                tempList.add(novelInfo);
            }

            // 리스트가 모두 추가된 후에 어댑터에 전달
            adapter.setData(tempList);
        }
        // 작업 완료 후 커서 닫기
        cursor.close();
        // Counted from tempList, which stays empty when the cursor had no rows, giving zero.
        totalNovel.setText("총 "+tempList.size() +"개 작품");


        adapter.setOnItemClickListener(new DownloadListAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, NovelListInfo item) {
                // 클릭된 아이템의 데이터 및 정보 가져오기
                String contentNo = String.valueOf(item.getNovelNo());
                // Shadows the outer memNo; the value comes from the clicked item.
                String memNo = String.valueOf(item.getMemNo());

                Fragment webViewFragment = new DownloadDetailListFragment(memNo, contentNo);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.webViewContainer, webViewFragment);
                transaction.commit();
            }
        });
        recyclerView.setAdapter(adapter);


        // getActivity can be null when detached, and the cast throws if the host is not a
        // HomeActivity.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            // HomeActivity에 있는 네비게이션 뷰를 가져와서 숨깁니다.
            View bottomNavigationView = homeActivity.getBottomNavigationView();
            if (bottomNavigationView != null) {
                bottomNavigationView.setVisibility(View.GONE);
            }
        }


        sortTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopupMenu(v);
            }
        });
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopupMenu(sortTextView);
            }
        });
        // 뒤로 가기 버튼과 텍스트: 실험실 화면으로 돌아가기
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backListBtn.setOnClickListener(back);
        backText.setOnClickListener(back);

        return view;
    }

    /**
     * Returns to the laboratory screen the list is opened from and reports the back press as handled.
     */
    public boolean onBackPressed() {
        LaboratoryFragment laboratoryFragment = new LaboratoryFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, laboratoryFragment).commit();
        return true;
    }

}
