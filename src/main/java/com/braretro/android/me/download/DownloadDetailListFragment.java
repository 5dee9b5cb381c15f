/*
 * Shows one downloaded novel from the local database: a header with title, author, Glide-loaded
 * cover, story and up to five tags, plus its episode list. onCreateView reads novelno from the
 * arguments and the member number from shared preferences, fills tempList from a cursor, and hands
 * it to the adapter. Tapping a row opens OfflineNovelPageFragment for that episode. The back
 * button, the back text and the back key all replace webViewContainer with DownloadListFragment.
 * After each confirmed delete the adapter calls updateTotalEpiNo, which counts down dataSize and
 * returns to the download list when it reaches zero.
 */
package com.braretro.android.me.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.braretro.android.me.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadDetailListFragment extends Fragment {
    private DatabaseHelper databaseHelper;
    /**
     * Episode count set after loading and lowered by updateTotalEpiNo. It is kept apart from the
     * adapter's size and is not recomputed from it.
     */
    private int dataSize;
    // 리사이클러뷰 관련 변수들
    public List<NovelInfo> tempList = new ArrayList<>();
    private RecyclerView recyclerView;
    private DownloadDetailListAdapter adapter;
    // 소설 정보 관련 변수들
    private LinearLayout listView;
    private TextView storyText;
    private TextView authorText;
    private ImageView imageView;
    private TextView mainTitle;
    private Button deleteBtn;
    private TextView totalEpiNo;
    private ImageView sortBtn;
    private TextView sortText;
    private TextView tagText;
    // 데이터 관련 변수들
    private DataManager dataManager;
    private String title;
    private String saveTitle;
    private String memno;
    private String novelno;

    // 뒤로 가기 버튼 관련 변수들
    private ImageView backBtn;
    private TextView backText;

    public DownloadDetailListFragment() {
        // Required empty public constructor

    }

    /**
     * novelno is kept in the arguments too, so a fragment the system re-creates through the empty
     * constructor still has it.
     */
    public DownloadDetailListFragment(String memno, String novelno) {
        this.memno = memno;
        this.novelno = novelno;
        Bundle arguments = new Bundle();
        arguments.putString("novelno", novelno);
        setArguments(arguments);
    }
    /**
     * Builds one TextView per tag and appends it to the tag layout, so listView must already be
     * set, which onCreateView does first.
     */
    private void createTagView(String factor, int index) {
        // 태그 뷰 생성 및 설정
        TextView tagView = new TextView(FacebookSdk.getApplicationContext());
        tagView.setText(factor);
        tagView.setTextSize(10);
        tagView.setTypeface(getResources().getFont(R.font.nanumsquareotfacr));
        tagView.setId(0);

        // 태그 뷰 레이아웃 설정
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (index != 0) {
            // The first tag gets no left margin so it lines up with the layout edge; every later
            // tag is spaced 10 pixels from the one before it.
            layoutParams.leftMargin = 10;
        }
        tagView.setLayoutParams(layoutParams);

        // 태그 뷰 스타일 설정
        tagView.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tagView.setTextColor(Color.parseColor("#000000"));
        int padding = getResources().getDimensionPixelSize(R.dimen.tag_text_padding);
        tagView.setPadding(padding, padding, padding, padding);


        // 태그 뷰 최대 너비 설정
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.tag_text_max_width);
        tagView.setMaxWidth(maxWidth);

        // 태그 뷰 줄 바꿈 설정
        tagView.setSingleLine(false);
        // Long tags wrap onto extra lines within the maximum width instead of being cut short.
        tagView.setEllipsize(null);

        // 태그 뷰 추가
        listView.addView(tagView);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View models created from this fragment get no default extras.
        return CreationExtras.Empty.INSTANCE;
    }
    /**
     * This is not a Fragment override: onVolumeKeyDown calls it for the back key. It always
     * returns true after replacing the container with the download list.
     */
    public boolean onBackPressed() {
        // 다운로드 목록 프래그먼트로 이동
        DownloadListFragment allFragment = new DownloadListFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, allFragment).commit();
        return true;
    }
    @Override
    @SuppressLint("MissingInflatedId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_detail_list, container, false);

        // Initialize UI components
        backBtn = view.findViewById(R.id.backListBtn);
        backText = view.findViewById(R.id.backText);
        imageView = view.findViewById(R.id.cover_image);
        mainTitle = view.findViewById(R.id.titleText);
        authorText = view.findViewById(R.id.authorText);
        storyText = view.findViewById(R.id.novelStoryText);
        listView = view.findViewById(R.id.novelTagLayout);
        totalEpiNo = view.findViewById(R.id.totalEpiNo);
        sortBtn = view.findViewById(R.id.sortBtn);
        sortText = view.findViewById(R.id.sortText);


        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this fragment so its delete handler can call updateTotalEpiNo.
        adapter = new DownloadDetailListAdapter(DownloadDetailListFragment.this);
        recyclerView.setAdapter(adapter);




        // Initialize DataManager
        if (dataManager == null) {
            dataManager = new DataManager(getActivity(), getParentFragmentManager());
        }
        NovelInfo novelInfo;
        // Initialize DatabaseHelper
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getActivity());
        }
        // requireArguments throws if the fragment has no arguments, and parseInt throws if novelno
        // is missing or not numeric.
        novelno = requireArguments().getString("novelno");
        novelInfo = databaseHelper.getNovelByNovelNo(Integer.parseInt(novelno));



        // With no novel row, the header stays as inflated, but the episode list below is still
        // loaded.
        if (novelInfo!= null) {
            String title = novelInfo.getNovelName();
            String writerNick = novelInfo.getWriterNick();
            String novelAge = String.valueOf(novelInfo.getNovelAge());
            String novelCover = novelInfo.getNovelCover();
            String novelStory = novelInfo.getNovelStory();
            String novelTag = novelInfo.getNovelGenre();
             mainTitle.setText(title);
            authorText.setText(writerNick);
            Glide.with(this)
                    .load(novelCover)
                    .fitCenter()
                    .centerCrop()
                    .into(imageView)
            ;
            storyText.setText(novelStory);
            try {
                // novelTag를 JSONArray로 변환
                JSONArray jsonArray = new JSONArray(novelTag);

                // 태그 개수 추출
                int tagCount = Math.min(jsonArray.length(), 5);

                // 태그 개수에 따라 viewTag 추가
                for (int i = 0; i < tagCount; i++) {
                    String factor = jsonArray.getString(i);
                    createTagView(factor, i); // 태그 뷰 생성 및 추가
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // Retrieve member number from shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
        // A missing preference yields an empty string, and parseInt on it below throws
        // NumberFormatException.
        String memNo = prefs.getString("mem_no", "");

        // Check if the database has episodes and retrieve them
        Cursor cursor;

        cursor = databaseHelper.getEpisodesByContentNo(Integer.parseInt(novelno),Integer.parseInt(memNo));
        tempList.clear(); // 같은 인스턴스에서 뷰를 다시 만들 때 중복 방지
        // With no rows, setData is skipped, the adapter keeps its empty list, and the total reads
        // 0.
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {

                int memNo1 = cursor.getInt(cursor.getColumnIndex("mem_no"));
                int novelNo = cursor.getInt(cursor.getColumnIndex("novel_no"));
                int contentNo = cursor.getInt(cursor.getColumnIndex("content_no"));
                int novelEpiNo = cursor.getInt(cursor.getColumnIndex("novel_epi_no"));
                String content_subject = cursor.getString(cursor.getColumnIndex("content_subject"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // The episode number is stored as a string, which the adapter and the click
                // handler parse back.
                NovelInfo data = new NovelInfo(id,memNo1, novelNo,content_subject,String.valueOf(novelEpiNo));
                tempList.add(data);

            }

            adapter.setData(tempList);
        }
        cursor.close();





        // The header shows "총 N화" with N as the number of loaded episodes, for example "총 3화" for
        // three rows.
        totalEpiNo.setText("총 " + tempList.size()+"화");
        dataSize = tempList.size();
        adapter.setOnItemClickListener(new DownloadDetailListAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position ,String text) {
                String test = databaseHelper.getContentMemoByEpisode(adapter.getItemepisodeNovelNo(position),Integer.parseInt(adapter.getItemepisodeEpiNo(position)));

                // 선택한 회차의 오프라인 뷰어로 이동
                OfflineNovelPageFragment nextFragment = new OfflineNovelPageFragment(memNo,String.valueOf(adapter.getItemepisodeNovelNo(position)),adapter.getItemepisodeEpiNo(position));
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer,nextFragment).commit();
            }
        });
        recyclerView.setAdapter(adapter);

        // Each press flips the order shown, so two presses bring back the cursor's order.
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 리스트 순서 뒤집기 (어댑터가 보여주는 행)

                adapter.reverse(); // 역순 정렬

                // reverse already notifies, so this second call only redraws again.
                adapter.notifyDataSetChanged();
            }
        });
        // The sort text does the same as the sort button, so either one toggles the order.
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 리스트 순서 뒤집기 (어댑터가 보여주는 행)

                adapter.reverse();
                adapter.notifyDataSetChanged();
            }
        });

        // 뒤로 가는 버튼 클릭 이벤트 처리
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DownloadListFragment nextFragment = new DownloadListFragment();
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, nextFragment).commit();


            }
        });
// 뒤로 가는 버튼 텍스트 클릭 이벤트 처리
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다운로드 목록으로 돌아가기
                DownloadListFragment nextFragment = new DownloadListFragment();
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, nextFragment).commit();
            }
        });
        return view;
    }


    /**
     * This is not a View or Activity override; its caller must pass key events in. Volume keys are
     * consumed with no effect, back goes to the download list, and any other key returns false so
     * the caller handles it.
     */
    public boolean onVolumeKeyDown(int keyCode, KeyEvent event) {
        // 볼륨 키 입력은 아무 동작 없이 소비
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true; // 이벤트 처리 완료
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true; // 이벤트 처리 완료
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }

        return false; // 기본 동작 유지
    }
    public void updateTotalEpiNo() {
        // Called once per confirmed delete: with 3 episodes, one delete leaves dataSize 2 and "총
        // 2화".
        dataSize--;
        // When the last episode is deleted the screen leaves for the download list; the label
        // below is still set on this fragment's view.
        if(dataSize==0) {
            DownloadListFragment nextFragment = new DownloadListFragment();
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, nextFragment).commit();
        }

        totalEpiNo.setText("총 " + dataSize + "화");
    }

}
