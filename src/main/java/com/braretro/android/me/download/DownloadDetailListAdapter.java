/*
 * Shows the downloaded episodes of one novel as RecyclerView rows, each with a subtitle, an "EP."
 * number, a delete button and a color marker. Rows come from setData as NovelInfo objects.
 * onBindViewHolder copies each row's member, novel and episode numbers into its ViewHolder as
 * strings, and the delete dialog later parses them back to remove that episode from
 * DatabaseHelper. A confirmed delete also drops the row and asks the owning fragment to lower its
 * episode count. A row tap goes to the registered OnItemClickListener with the position and title,
 * so setOnItemClickListener has to be called before any row can be tapped.
 */
package com.braretro.android.me.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braretro.android.me.R;
import com.braretro.android.me.dialog.CustomTwoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadDetailListAdapter extends RecyclerView.Adapter<DownloadDetailListAdapter.ViewHolder> {
    /**
     * The no-argument and fragment constructors create this as a new empty list, and setData
     * copies into it, so later changes to the caller's list never reach the rows shown.
     */
    private List<NovelInfo> data;
    public DownloadDetailListAdapter(){
        data = new ArrayList<>();
    }
    /**
     * Only the fragment constructor sets this; when it is null, a delete skips the count update.
     */
    private DownloadDetailListFragment fragment;
    private String test;
    public DownloadDetailListAdapter(String test1){
        this.test = test1;
    }

    private OnItemClickListener itemClickListener;
    /**
     * Positions outside the list are ignored. notifyItemRemoved animates only that row and shifts
     * the rows below it up: deleting position 1 of three rows leaves the old row 2 at position 1.
     */
    public void deleteItem(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView procedureNum;
        /**
         * These key strings are filled in onBindViewHolder, so the delete handler, which only
         * holds the ViewHolder, can rebuild the database keys of the row shown now.
         */
        public String memNo;
        public String contentNo;
        public String novelNo;
        public String epiNo;
        public ImageButton deleteBtn;
        // 회차의 열람 여부를 색으로 표시하는 뷰
        public View readView;

        /**
         * Looks up the row's child views once per inflated row; the key strings stay null until
         * the first bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            procedureNum=itemView.findViewById(R.id.episodeText);
            titleTextView = itemView.findViewById(R.id.detailTitleText);

            deleteBtn= itemView.findViewById(R.id.deleteButton);
            readView = itemView.findViewById(R.id.readCheck);
        }
    }

    public DownloadDetailListAdapter(DownloadDetailListFragment fragment1){
        this.data = new ArrayList<>();
        this.fragment = fragment1;
    }

    /**
     * Listeners are attached once per ViewHolder, not on every bind. They read getAdapterPosition
     * at click time, so a recycled holder always acts on the row it currently shows.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 아이템 뷰를 생성하고 ViewHolder를 반환합니다.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.download_detail_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        // 이벤트 처리를 위한 클릭 리스너 설정
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position may be NO_POSITION while the row is being removed; the listener is then
                // not called.
                int position = viewHolder.getAdapterPosition();
                String title1 = "";
                if (position != RecyclerView.NO_POSITION) {
                    // 클릭한 아이템의 데이터 가져오기
                    title1 = String.valueOf(viewHolder.titleTextView.getText());
                    // The title passed on is the subtitle text that onBindViewHolder put in the
                    // row.
                    itemClickListener.onItemClicked(position ,title1);
                }
            }


        });
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // 커스텀 다이얼로그 객체 생성
                CustomTwoDialog.CustomTwoDialogBuilder dialogBuilder = new CustomTwoDialog.CustomTwoDialogBuilder();
                dialogBuilder.setTitle("삭제하시겠습니까?")
                        .setDescription("삭제한 회차는\n더 이상 열람하실 수 없습니다.")
                        .setPositiveBtnText("삭제하기")
                        .setNegativeBtnText("취소")
                        .setBtnClickListener(new CustomTwoDialog.CustomTwoDialogListener() {
                            @Override
                            public void onClickPositiveBtn() {

                                // The position is read again when the user confirms, because rows
                                // may have moved or been removed while the dialog was open.
                                int position = viewHolder.getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION) {
                                    // These strings came from String.valueOf at bind time; an
                                    // episode number that is not numeric makes parseInt throw
                                    // NumberFormatException.
                                    int memNo1 = Integer.parseInt(viewHolder.memNo);
                                    int novelNo1 = Integer.parseInt(viewHolder.novelNo);
                                    int epiNo1 = Integer.parseInt(viewHolder.epiNo);
                                    // DatabaseHelper 클래스의 인스턴스 생성
                                    DatabaseHelper databaseHelper = new DatabaseHelper(v.getContext());
                                    // 데이터 삭제
                                    databaseHelper.deleteEpisode(memNo1, novelNo1, epiNo1);
                                    // The database row is deleted before the list row, so a rebind
                                    // caused by the removal cannot show the episode again.
                                    deleteItem(position);

                                    databaseHelper.printEpisodesForMember(memNo1);
                                    if (fragment != null) {
                                        // Lets the fragment count down its total and leave the
                                        // screen once no episodes remain.
                                        fragment.updateTotalEpiNo();
                                    }
                                }
                                DatabaseHelper databaseHelper = new DatabaseHelper(v.getContext());
                                databaseHelper.printEpisodesForMember(Integer.parseInt(viewHolder.memNo));
                            }

                            @Override
                            public void onClickNegativeBtn() {
                                // Do nothing
                            }
                        });

                // 다이얼로그 표시
                CustomTwoDialog customDialog = dialogBuilder.create();
                // The dialog needs a fragment manager, so the row's context must be an
                // AppCompatActivity or the cast throws ClassCastException.
                customDialog.show(((AppCompatActivity) viewHolder.itemView.getContext()).getSupportFragmentManager(), "custom_two_dialog");
            }
        });



        return viewHolder;
    }
    public String getItemTitle(int position) {
        // Like the getters below, this indexes data directly, so a position outside 0..size-1
        // throws IndexOutOfBoundsException.
        return data.get(position).getsubTitle();
    }
    public int getItemMemNo(int position){
        return data.get(position).getMemNo();
    }
    public String getItemProcedure(int position){
        // Returns the same value as getItemepisodeEpiNo.
        return data.get(position).getepisodeEpiNo();
    }
    public String getItemepisodeEpiNo(int position) {
        NovelInfo novelInfo = data.get(position);
        return  novelInfo.getepisodeEpiNo();
    }
    public int getItemepisodeNovelNo(int position){
        NovelInfo novelInfo = data.get(position);
        return  novelInfo.getNovelNo();
    }

    public interface OnItemClickListener {
        void onItemClicked(int position,String title);
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    /**
     * Every bind opens a DatabaseHelper to look up the reading status of this member, novel and
     * episode.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // 아이템의 데이터를 뷰에 바인딩합니다.
        NovelInfo novelInfo = data.get(position);
        holder.titleTextView.setText(novelInfo.getsubTitle());
        holder.procedureNum.setText("EP."+novelInfo.getepisodeEpiNo());
        holder.memNo=String.valueOf(novelInfo.getMemNo());
        holder.novelNo=String.valueOf(novelInfo.getNovelNo());
        holder.epiNo = String.valueOf(novelInfo.getepisodeEpiNo());
        DatabaseHelper databaseHelper = new DatabaseHelper(holder.itemView.getContext());
        int contentNo =  databaseHelper.getContentReading(Integer.parseInt(holder.memNo),Integer.parseInt(holder.novelNo),Integer.parseInt(holder.epiNo));
        // A status of 1 or 2 gives the marker its first color, and any other value gives it the
        // second color.
        if(contentNo==1||contentNo==2){
            holder.readView.setBackgroundColor(Color.parseColor("#4A32B6"));

        }else{
            holder.readView.setBackgroundColor(Color.parseColor("#848484"));

        }
    }


    @Override
    public int getItemCount() {

        return data.size();
    }



    /**
     * Clears and refills the list in place and redraws every row; a null newData throws at addAll.
     */
    public void setData(List<NovelInfo> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    /** Reverses the rows this adapter shows, so rows removed by a delete stay out. */
    public void reverse() {
        // Every position changes, so the whole list is redrawn rather than single rows.
        Collections.reverse(data);
        notifyDataSetChanged();
    }

}
