/*
 * Shows a member's downloaded novels as rows that can be opened or deleted. setData copies the
 * rows into the adapter's own list. Binding fills in the title, the writer, a downloaded-episode
 * count read from the local database and a cover image loaded from a file. A tap on a row goes to
 * the registered OnItemClickListener. Both delete controls open a confirmation whose positive
 * button flags the novel's episodes as deleted and then removes the row through deleteItem, and
 * sort reorders that same list.
 */
package com.braretro.android.me.download;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braretro.android.me.R;
import com.braretro.android.me.dialog.CustomTwoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    /**
     * Created on the first bind from the item view's context and reused for every later row's
     * count query.
     */
    private DatabaseHelper databaseHelper;

    private String test;
    /**
     * Owned by the adapter: setData copies rows in, so deleteItem and sort change only this list
     * and never the caller's.
     */
    private List<NovelListInfo> data = new ArrayList<>();
    /**
     * Must be set through setOnItemClickListener before a row is tapped, because the row click
     * calls it directly.
     */
    private OnItemClickListener itemClickListener;


    public DownloadListAdapter(String test){
        this.test = test;
    }
    //빈 생성자
    public DownloadListAdapter(){}
     // 데이터 셋 초기화 메서드
    public void setData(List<NovelListInfo> newData) {
        // Clearing first makes a repeated call replace the rows: two calls with 3 rows each leave
        // 3 rows, not 6.
        data.clear(); // 데이터 리스트 초기화
        data.addAll(newData); // 새로운 데이터 추가
        notifyDataSetChanged();
    }

    //onCreateViewHolder : 아이템뷰를 위한 뷰홀더 객체를 생성하여 리턴하는 메서드 - 레이아웃 집어넣기  - 각 항목(뷰)에 대한 UI 및 레이아웃을 연결
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_list_item, viewGroup, false);

        // 뷰 홀더 생성
        ViewHolder viewHolder = new ViewHolder(view);

        // 아이템 뷰의 클릭 리스너 설정
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time because holders are recycled and rows shift
                // after deletes. NO_POSITION (-1) means the row is not currently placed, so the
                // tap is dropped.
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // 클릭된 위치의 아이템 데이터 가져오기
                    NovelListInfo item = data.get(position);

                    // 클릭 이벤트 콜백 호출
                    itemClickListener.onItemClicked(position, item);
                }
            }
        });

        // Listeners are attached once per holder. They read mem_no, novel_no and the position only
        // when the user confirms, so they act on whatever row the holder shows at that moment.
        viewHolder.additionalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTwoDialog.CustomTwoDialogBuilder builder = new CustomTwoDialog.CustomTwoDialogBuilder();
                CustomTwoDialog customTwoDialog = builder.setTitle("삭제하시겠습니까?")
                        .setDescription("작품 삭제 시\n다운로드된 회차는 모두 삭제됩니다.")
                        .setPositiveBtnText("삭제하기")
                        .setNegativeBtnText("취소")
                        .setBtnClickListener(new CustomTwoDialog.CustomTwoDialogListener() {
                            @Override
                            public void onClickPositiveBtn() {
                                // The position is read again on confirm because the list may have
                                // changed while the dialog was open; deleteItem ignores -1 and
                                // out-of-range values.
                                int position = viewHolder.getAdapterPosition();
                                DatabaseHelper dbHelper = new DatabaseHelper(v.getContext());  // DatabaseHelper 인스턴스 생성

                                // The database flag is set before the row leaves the list. The ids
                                // parse back to the same ints because onBindViewHolder stored them
                                // with String.valueOf.
                                dbHelper.updateDeleteFlagForEpisodes(Integer.parseInt(viewHolder.mem_no),Integer.parseInt(viewHolder.novel_no));
                                // 해당 포지션의 데이터 삭제
                                deleteItem(position);

                                // 데이터베이스에서 특정 member에 해당하는 모든 데이터 출력
                                dbHelper.printEpisodesForMember(Integer.parseInt(viewHolder.mem_no));
                            }
                            @Override
                            public void onClickNegativeBtn() {

                            }
                        })
                        .create();
                // The item view's context must be an AppCompatActivity, or the cast throws
                // ClassCastException; the dialog goes on that activity's fragment manager under
                // the tag custom_two_dialog.
                customTwoDialog.show(((AppCompatActivity)viewHolder.itemView.getContext()).getSupportFragmentManager(),"custom_two_dialog");
            }
        });

        // This is the row's second delete control; it shows the same confirmation and runs the
        // same steps as additionalView.
        viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                CustomTwoDialog.CustomTwoDialogBuilder builder = new CustomTwoDialog.CustomTwoDialogBuilder();


                CustomTwoDialog customTwoDialog = builder.setTitle("삭제하시겠습니까?")
                        .setDescription("작품 삭제 시\n다운로드된 회차는 모두 삭제됩니다.")
                        .setPositiveBtnText("삭제하기")
                        .setNegativeBtnText("취소")
                        .setBtnClickListener(new CustomTwoDialog.CustomTwoDialogListener() {
                            @Override
                            public void onClickPositiveBtn() {
                                int position = viewHolder.getAdapterPosition();
                                DatabaseHelper dbHelper = new DatabaseHelper(v.getContext());  // DatabaseHelper 인스턴스 생성

                                dbHelper.updateDeleteFlagForEpisodes(Integer.parseInt(viewHolder.mem_no),Integer.parseInt(viewHolder.novel_no));
                                // 해당 포지션의 데이터 삭제
                                deleteItem(position);

                                // 데이터베이스에서 특정 member에 해당하는 모든 데이터 출력
                                dbHelper.printEpisodesForMember(Integer.parseInt(viewHolder.mem_no));
                            }
                            @Override
                            public void onClickNegativeBtn() {

                            }
                        })
                        .create();
                customTwoDialog.show(((AppCompatActivity)viewHolder.itemView.getContext()).getSupportFragmentManager(),"custom_two_dialog");
            }
        });

        return viewHolder;
    }

    /**
     * notifyItemRemoved animates only this row and moves the rows below up by one. For example,
     * deleting position 2 of 5 leaves 4 rows, and the old position 3 becomes 2.
     */
    public void deleteItem(int position) {
        // 해당 위치가 유효한 범위 내에 있는지 확인
        if (position >= 0 && position < data.size()) {
            // 데이터에서 항목 삭제
            data.remove(position);
            // 어댑터에 변경 사항 알리기
            notifyItemRemoved(position);
        }
    }

    /** Orders the rows this adapter shows, so rows removed by a delete stay out. */
    public void sort(Comparator<NovelListInfo> order) {
        // Sorts in place with the given comparator, then redraws every row because any row may
        // have moved.
        data.sort(order);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView downCntTextView;
        public View additionalView;
        public ImageButton imageButton;

        /**
         * Reset on every bind from the row's NovelListInfo as decimal strings, and read by the
         * delete handlers.
         */
        public String mem_no;
        public String novel_no;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            titleTextView = v.findViewById(R.id.titleTextView);
            authorTextView = v.findViewById(R.id.authorTextView);
            downCntTextView = v.findViewById(R.id.downCntTextView);
            additionalView = v.findViewById(R.id.additionalView); // 추가된 뷰 참조
            imageButton = v.findViewById(R.id.imageButton);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //onBindViewHolder : 위의 onCreateViewHolder 함수에 의해 생성된 뷰 홀더에 아이템을 바인딩
    @Override
    public void onBindViewHolder(DownloadListAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // 데이터 설정
        // 각 아이템의 데이터를 가져옴
        NovelListInfo item = data.get(position);

        // 각 데이터 항목을 ViewHolder에 설정
        viewHolder.titleTextView.setText(item.getNovelName());
        viewHolder.authorTextView.setText(item.getWriterNick());

        // 데이터베이스에서 조회한 결과를 파라미터가 일치하는 갯수만큼 다운로드 n화 보유 텍스트뷰 값 설정
        if(databaseHelper == null){
            databaseHelper = new DatabaseHelper(viewHolder.imageView.getContext());
        }
        // Counts the stored episodes matching this novel and member; a count of 3 gives the text
        // 다운로드 3화 보유.
        int cnt = databaseHelper.getEpisodeCountByContentNo(item.getNovelNo(), item.getMemNo());
        String cntStr = String.valueOf(cnt);
        viewHolder.downCntTextView.setText("다운로드 " + cntStr + "화 보유");

        // Overwritten on every bind, so a recycled holder carries the ids of the row it currently
        // shows.
        viewHolder.mem_no = String.valueOf(item.getMemNo());
        viewHolder.novel_no = String.valueOf(item.getNovelNo());

        // novelCover is loaded as a local file path through new File, not as a URL.
        String imageUrl = item.getNovelCover();
        // 이미지를 로딩하여 이미지뷰에 설정
        Glide.with(viewHolder.itemView.getContext())
                .load(new File(imageUrl))
                .fitCenter()
                .centerCrop()
                .into(viewHolder.imageView);
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, NovelListInfo item);
    }
}
