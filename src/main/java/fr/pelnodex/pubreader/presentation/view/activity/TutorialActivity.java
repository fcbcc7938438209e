/*
 * Shows a short paged tutorial of images, one set for teachers and one for students. startTutorial
 * puts the teacher flag in the intent, onCreate reads it into isTeacher and only then builds the
 * pager adapter, whose constructor picks the page set from that flag. The close menu item leaves
 * through onBackPressed.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.component.pdfview.PdfPageAdapter;

/**
 * A class to handle tutorial view
 */
public class TutorialActivity extends BaseActivity {

	/**
	 * Adapter for the tutorial pages
	 */
	private final class TutorialPagerAdapter extends PdfPageAdapter {

		/**
		 * Drawable ids, one per page in display order; the array length is the page count, 3 for
		 * students and 4 for teachers.
		 */
		private final int[] studentPages = {R.drawable.tuto_student_1,
				R.drawable.tuto_student_2,
                R.drawable.tuto_student_3};

        private final int[] teacherPages = {R.drawable.tuto_teacher_1,
                R.drawable.tuto_teacher_2,
                R.drawable.tuto_teacher_3,
				R.drawable.tuto_teacher_4};

        private int[] pages;

        public TutorialPagerAdapter() {
            super();
            // isTeacher is read once, here, so the adapter must be built after onCreate sets the
            // flag; changing the flag later does not switch the pages.
            pages = isTeacher?teacherPages:studentPages;
        }

        @Override
        public final int getCount() {
			return pages.length;
		}

		@Override
        public final View createPageView(int position) {
            // Each page is a freshly inflated item_tutorial view, whose root must be an ImageView
            // for this cast to work.
            ImageView v = (ImageView) LayoutInflater.from(TutorialActivity.this).inflate(R.layout.item_tutorial, null);
            v.setImageResource(pages[position]);
            return v;
        }
	}

    public static void startTutorial(FragmentActivity activity, boolean isTeacher) {
        Intent intent = new Intent(activity, TutorialActivity.class);
        intent.putExtra(KEY_IS_TEACHER, isTeacher);
        activity.startActivity(intent);
    }

    private static final String KEY_IS_TEACHER = "TutorialActivity.IS_TEACHER";

    private boolean isTeacher;

    @Bind(R.id.tutorial_pager)
    ViewPager mTutorialPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        // A missing extra reads as false, which shows the student pages.
        isTeacher = getIntent().getBooleanExtra(KEY_IS_TEACHER, false);

        mTutorialPager.setAdapter(new TutorialPagerAdapter());
        // getSupportActionBar() is used without a null check, so the theme must supply an action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Close leaves the tutorial as Back would; other items go to the superclass.
            case R.id.menu_close:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected((item));
        }
        return true;
	}
}
