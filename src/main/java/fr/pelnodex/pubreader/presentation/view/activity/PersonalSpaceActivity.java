/*
 * Hosts two list fragments, slideshows and annotations, on one screen and switches between them
 * from an ActionMenuView inside the toolbar. onCreate binds views and sets the sync and menu
 * listeners. It then either adds both fragments fresh, with slideshows shown and annotations
 * hidden, or recovers them from saved state by key. onSaveInstanceState writes them under the same
 * keys. The fragments report back through the listener interfaces: an annotation pick returns its
 * id as the result, page and resource picks go into the slideshow list, and message callbacks open
 * SlideshowActivity.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.sync.SyncLauncher;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderDrawerFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

public class PersonalSpaceActivity extends AppCompatActivity
        implements SlideshowListFragment.SlideshowListener, AnnotationListFragment.AnnotationListener,
        ReaderDrawerFragment.ReaderDrawerCallbacks {
    private static final String TAG = "PersonalSpaceActivity";

    @Bind(R.id.personal_space_toolbar) public Toolbar mToolbar;
    @Bind(R.id.personal_space_refresh_sync_icon) public ImageView mSynchroButton;
    @Bind(R.id.personal_space_help_icon) public ImageView mHelpButton;
    /**
     * Menu actions are inflated into this toolbar view rather than the activity's own options
     * menu.
     */
    public ActionMenuView actionMenuView;

    SyncLauncher personalSpaceManager;

    AnnotationListFragment annotationListFragment;
    SlideshowListFragment slideshowListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_space);
        ButterKnife.bind(this);
        setTitle("");

        personalSpaceManager = new SyncLauncher(this);

        // This must run after ButterKnife.bind, since mToolbar is null until binding.
        actionMenuView = (ActionMenuView) mToolbar.findViewById(R.id.amvMenu);
        actionMenuView.setOnMenuItemClickListener(new MenuItemClickListener(this));

        mSynchroButton.setOnClickListener(new ShelfSyncClickListener(this));

        // The two literals differ, so the condition holds and the help button is hidden on every
        // start.
        if(!"acme".equals("globex"))
            mHelpButton.setVisibility(View.GONE);
        ServiceLocator.getReaderManager().openEmbeddedResources();

        mToolbar.findViewById(R.id.personal_space_toolbar_icon).setVisibility(View.VISIBLE);
        // The toolbar must be installed here before getSupportActionBar below, which would
        // otherwise return null.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);



        // On a fresh start, both fragments are added in one transaction and only the slideshow
        // list is visible. This matches the dimmed slideshow icon set in onCreateOptionsMenu.
        if (savedInstanceState == null) {
            ServiceLocator.getReaderManager().openEmbeddedResources();
            annotationListFragment = AnnotationListFragment.newInstance(getIntent());
            slideshowListFragment = SlideshowListFragment.newInstance(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.annotation_list_container, annotationListFragment)
                    .add(R.id.slideshow_list_container, slideshowListFragment)
                    .show(slideshowListFragment)
                    .hide(annotationListFragment)
                    .commit();
        } else {
            // On restore, the fragment manager has already re-added both fragments. The saved keys
            // only hand back references to them, so the keys must match those used in
            // onSaveInstanceState.
            slideshowListFragment =
                    (SlideshowListFragment) getSupportFragmentManager().getFragment(
                            savedInstanceState, "slideshowListFragment");
            annotationListFragment =
                    (AnnotationListFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                            "annotationListFragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the fragments under fixed keys lets onCreate fetch the same instances back after
        // recreation.
        if (slideshowListFragment != null) {
            // Save the current slideshow list fragment
            getSupportFragmentManager().putFragment(outState, "slideshowListFragment",
                    slideshowListFragment);
        }

        // Save the current annotation list fragment
        getSupportFragmentManager().putFragment(outState, "annotationListFragment",
                annotationListFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ServiceLocator.getReaderManager().openEmbeddedResources();
        // The menu is inflated into the toolbar's ActionMenuView, not into the menu parameter,
        // which is left to super.
        getMenuInflater().inflate(R.menu.menu_personal_space_activity, actionMenuView.getMenu());
        // An alpha of 100 out of 255 dims the icon of the list currently shown. The slideshow icon
        // starts dimmed because that list is the one first visible.
        actionMenuView.getMenu().findItem(R.id.action_show_slideshow_list).getIcon().setAlpha(100);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each toggle shows one fragment, hides the other and swaps the alphas. For example,
        // choosing personal space sets its icon to 100 and the slideshow icon to 255. Both toggle
        // cases break and return super's value; only home returns true.
        switch (item.getItemId()) {
            case R.id.action_show_slideshow_list:
                getSupportFragmentManager().beginTransaction()
                        .show(slideshowListFragment)
                        .hide(annotationListFragment)
                        .commit();
                actionMenuView.getMenu().findItem(R.id.action_show_personal_space).getIcon().setAlpha(255);
                actionMenuView.getMenu().findItem(R.id.action_show_slideshow_list).getIcon().setAlpha(100);
                break;
            case R.id.action_show_personal_space:
                getSupportFragmentManager().beginTransaction()
                        .hide(slideshowListFragment)
                        .show(annotationListFragment)
                        .commit();
                actionMenuView.getMenu().findItem(R.id.action_show_personal_space).getIcon().setAlpha(100);
                actionMenuView.getMenu().findItem(R.id.action_show_slideshow_list).getIcon().setAlpha(255);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a plain explicit intent with no extras. The fragments read whatever extras the
     * caller adds through getIntent in onCreate.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PersonalSpaceActivity.class);
        return intent;
    }

    @OnClick(R.id.personal_space_help_icon)
    public void onHelpClick() {
        // The tutorial variant depends on whether the reader manager reports a teacher edition.
        TutorialActivity.startTutorial(this, ServiceLocator.getReaderManager().isTeacherEdition());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnnotationSelected(Annotation annotation) {
        // Only the annotation id is returned, under "extra_annotation_id", with RESULT_OK, and the
        // screen closes right after.
        Intent result = new Intent();
        result.putExtra("extra_annotation_id", annotation.getId());
        setResult(AppCompatActivity.RESULT_OK, result);
        finish();
    }

    /**
     * Page and resource picks both go to the slideshow fragment, which onCreate must have set
     * before these callbacks arrive.
     */
    @Override
    public final void onPageSelected(OpenPageRequest requestPage) {
        // Add the current page to the slideshow
        slideshowListFragment.addPageToSlideshow(requestPage);
    }

    @Override
    public final void onResourceSelected(ResourceEntity resource) {
        // Add the current resource to the slideshow
        slideshowListFragment.addResourceToSlideshow(resource);
    }

    @Override
    public final void onMessage(String bookIdentifier) {
        // SlideshowActivity is started without expecting a result, so this screen stays underneath
        // it.
        Intent intent = SlideshowActivity.createIntent(this, bookIdentifier);
        startActivity(intent);
    }

    @Override
    public final void onMessageWithCode(String socialCode, int idHayaMessage) {
        // This works like onMessage but also passes the message index along with the social code.
        Intent intent = SlideshowActivity.createIntentWithIndex(this, socialCode, idHayaMessage);
        startActivity(intent);
    }
}
