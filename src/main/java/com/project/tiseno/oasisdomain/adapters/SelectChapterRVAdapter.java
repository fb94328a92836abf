/*
 * Binds a flat list of SelectChapterItem rows into one RecyclerView, where each row's type string
 * chooses which parts of a single shared row layout show: "1" a workbook header, "2" a chapter
 * line with a radio, and "3" a sub-chapter line with a radio and a question-count label. Binding
 * reads static state on MainActivity (mode, currentFragment and SelectedSubChapterIDList), so that
 * state must be set before the list binds, and rows show a change only after they are rebound.
 * Inside the bookmark study-mode fragment, the sub-chapter radio is hidden and a bookmark count
 * replaces the question count.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.functions.FontUtil;
import com.project.tiseno.oasisdomain.items.SelectChapterItem;
import com.project.tiseno.oasisdomain.items.SubChapterItem;

import java.util.List;

public class SelectChapterRVAdapter extends RecyclerView.Adapter<SelectChapterRVAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: getItem, getItemCount and binding all read this list, so any
     * change to it needs a notify call before rows reflect it.
     */
    public List<SelectChapterItem> mItem;
    /**
     * Read by the inner view holder's constructor, so it must be assigned in the adapter
     * constructor before any holder is created.
     */
    Context mcontext;


    /**
     * A non-static inner class, so each holder reaches the outer adapter's mcontext for resources
     * and fonts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView workBook, chapterNumber, chapter, subChapter, questionType;
        LinearLayout chapterlayout, workbooklayout, subchapterlayout;
        RadioButton chapterRadio, subchapterRadio;
        View chapterGap;
        ImageView bookmarkImg;

        public MyViewHolder(View view) {
            super(view);
            workBook = (TextView) view.findViewById(R.id.workbook);
            chapterNumber = (TextView) view.findViewById(R.id.chapterNumber);
            chapter = (TextView) view.findViewById(R.id.chapter);
            subChapter = (TextView) view.findViewById(R.id.subChapter);
            questionType =(TextView)view.findViewById(R.id.questionType);
            chapterlayout = (LinearLayout) view.findViewById(R.id.chapterlayout);
            workbooklayout = (LinearLayout) view.findViewById(R.id.workbooktitlelayout);
            subchapterlayout = (LinearLayout) view.findViewById(R.id.SubChapterLayout);
            chapterRadio = (RadioButton) view.findViewById(R.id.radioChapter);
            subchapterRadio = (RadioButton) view.findViewById(R.id.radioSubChapter);
            chapterGap =  view.findViewById(R.id.chaptergap);
            bookmarkImg = (ImageView)view.findViewById(R.id.bookmarkimg);

            // Fonts are applied once per holder, not per bind, because holders are recycled. On
            // tablets the layout's own fonts are kept.
            boolean tabletSize = mcontext.getResources().getBoolean(R.bool.isTablet);

            if(!tabletSize) {
                workBook.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_BOLD_ITALIC_FONT));
                chapter.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_REGULAR_FONT));
                subChapter.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_BOLD_FONT));
            }
        }
    }


    /**
     * The list is stored as given, and the caller keeps ownership of it.
     */
    public SelectChapterRVAdapter(Context context,List<SelectChapterItem> moviesList) {

        mItem = moviesList;
        mcontext = context;
    }

    public SelectChapterItem getItem(int position) {
        return mItem.get(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_chapter_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        SelectChapterItem item = mItem.get(position);
        // Read here but used only for type "2" rows, which therefore need a non-null value.
        String isFirstChapter = item.getIsFirstChapter();

        holder.workBook.setText(item.getWorkbook());
        holder.chapter.setText(item.getChapter());
        holder.subChapter.setText(item.getSubChapter());
        // The chapter number is always cleared, so it never shows a value.
        holder.chapterNumber.setText("");
        holder.questionType.setText(item.getQuestionType());

        // The three type checks are independent. Each one sets all six views, so a recycled holder
        // from another type is fully reset. A type other than "1", "2" or "3" leaves those views
        // as they were.
        if (item.getType().equals("1")) {
            holder.workbooklayout.setVisibility(View.VISIBLE);
            holder.chapterlayout.setVisibility(View.GONE);
            holder.chapterRadio.setVisibility(View.GONE);
            holder.subChapter.setVisibility(View.GONE);
            holder.subchapterRadio.setVisibility(View.GONE);
            holder.questionType.setVisibility(View.GONE);
        }
        if (item.getType().equals("2")) {
            holder.workbooklayout.setVisibility(View.GONE);
            holder.chapterlayout.setVisibility(View.VISIBLE);
            holder.chapterRadio.setVisibility(View.VISIBLE);
            holder.subChapter.setVisibility(View.GONE);
            holder.subchapterRadio.setVisibility(View.GONE);
            holder.questionType.setVisibility(View.GONE);

            // Only the exact, case-sensitive "YES" hides the gap. The first chapter gets no spacer
            // above it, and every later chapter does.
            if(isFirstChapter.equals("YES")){
                holder.chapterGap.setVisibility(View.GONE);
            }
            else{
                holder.chapterGap.setVisibility(View.VISIBLE);
            }
        }
        if (item.getType().equals("3")) {
            holder.workbooklayout.setVisibility(View.GONE);
            holder.chapterlayout.setVisibility(View.GONE);
            holder.chapterRadio.setVisibility(View.GONE);
            holder.subChapter.setVisibility(View.VISIBLE);
            holder.subchapterRadio.setVisibility(View.VISIBLE);
            holder.questionType.setVisibility(View.VISIBLE);
        }

        // This runs after the type branches, so it overrides the visible chapter radio from type
        // "2" unless the mode allows selecting a whole chapter.
        if(!isFullChapterSelectable()) {
            holder.chapterRadio.setVisibility(View.GONE);
        }

        //Update radio button selected status
        if(!mItem.get(position).getSubChapter().equals("N/A") && MainActivity.SelectedSubChapterIDList != null && MainActivity.SelectedSubChapterIDList.size() != 0 && mItem.get(position).getSubChapterItem().getSubchapterID() != null && MainActivity.SelectedSubChapterIDList.contains(mItem.get(position).getSubChapterItem().getSubchapterID()))
        {
            // Checked only when the row has a real sub-chapter (not "N/A") with a non-null ID, and
            // that ID is in the non-empty static selection list. Every other case unchecks the
            // radio. For example, an ID missing from the list leaves the radio clear even if a
            // recycled holder was ticked.
            holder.subchapterRadio.setChecked(true);
        }
        else {
            holder.subchapterRadio.setChecked(false);
        }

        // In study mode the radio is set both on and off again, as the check above already does,
        // so a recycled holder never keeps an old tick.
        if(MainActivity.mode.equals("study")  && !mItem.get(position).getSubChapter().equals("N/A") && MainActivity.SelectedSubChapterIDList != null && MainActivity.SelectedSubChapterIDList.size() != 0 && mItem.get(position).getSubChapterItem().getSubchapterID() != null ) {
            SubChapterItem subchapter = mItem.get(position).getSubChapterItem();
            if (MainActivity.SelectedSubChapterIDList.contains(subchapter.getSubchapterID())) {
                holder.subchapterRadio.setChecked(true);
            } else
                holder.subchapterRadio.setChecked(false);
        }

        // The match is on the exact fragment tag string held in MainActivity.currentFragment.
        if(MainActivity.currentFragment.equals("BookmarkStudyModeFragment"))
        {
            // In bookmark view no row can be selected, so the sub-chapter radio is hidden for
            // every type.
            holder.subchapterRadio.setVisibility(View.GONE);

            if(item.getType().equals("1") || item.getType().equals("2")) {
                holder.bookmarkImg.setVisibility(View.GONE);
            }
            if(item.getType().equals("3")) {

                // The count is compared as a string. "0" hides the icon with INVISIBLE, keeping
                // its space, and blanks the label. A count of "3" shows the icon and "3 Questions
                // Bookmarked".
                if(item.getSubChapterItem().getNumberOfBookmarkQuestions().equals("0")) {
                    holder.bookmarkImg.setVisibility(View.INVISIBLE);
                    holder.questionType.setText("");
                }
                else {
                    holder.bookmarkImg.setVisibility(View.VISIBLE);
                    holder.questionType.setText(item.getSubChapterItem().getNumberOfBookmarkQuestions() + " Questions Bookmarked");
                }

            }
        }
        else {
            // Outside bookmark view the icon is always GONE, which resets holders recycled from
            // that view.
            holder.bookmarkImg.setVisibility(View.GONE);
        }



        //set Questions types values
        if(item.getType().equals("3") && !MainActivity.currentFragment.equals("BookmarkStudyModeFragment"))
        {
            // This overwrites the raw question type set earlier. The singular form is used only
            // when the count string is exactly "1". For example, a "Note" row with count "1" shows
            // "Note : 1 page", and with "4" shows "Note : 4 pages".
            if(item.getQuestionType().equalsIgnoreCase("note"))
            {
                if(item.getSubChapterItem().getNumberOfQuestions().equalsIgnoreCase("1")) {
                    holder.questionType.setText(item.getQuestionType() + " : " + item.getSubChapterItem().getNumberOfQuestions() + " page");
                } else {
                    holder.questionType.setText(item.getQuestionType() + " : " + item.getSubChapterItem().getNumberOfQuestions() + " pages");
                }
            }else if(item.getQuestionType().equalsIgnoreCase("subjective-structured"))
            {
                if(item.getSubChapterItem().getNumberOfQuestions().equalsIgnoreCase("1")) {
                    holder.questionType.setText("subjective : " + item.getSubChapterItem().getNumberOfQuestions() + " question");
                } else {
                    holder.questionType.setText("subjective : " + item.getSubChapterItem().getNumberOfQuestions() + " questions");
                }

            }
            else {  // only objective questions.
                // Any other type keeps its own name in the label, which counts questions.
                if(item.getSubChapterItem().getNumberOfQuestions().equalsIgnoreCase("1")) {
                    holder.questionType.setText(item.getQuestionType() + " : " + item.getSubChapterItem().getNumberOfQuestions() + " question");
                } else {
                    holder.questionType.setText(item.getQuestionType() + " : " + item.getSubChapterItem().getNumberOfQuestions() + " questions");
                }
            }
        }

    }

    /**
     * True only when mode is exactly "quiz" or "test". "study" or any other value returns false,
     * which hides the chapter radio in binding.
     */
    private boolean isFullChapterSelectable ()
    {
        return !MainActivity.mode.equals("study") && (MainActivity.mode.equals("quiz") || MainActivity.mode.equals("test")) ;
    }


    @Override
    public int getItemCount() {
        // The row count is the size of the shared list, with header, chapter and sub-chapter rows
        // all counted.
        return mItem.size();
    }


}
