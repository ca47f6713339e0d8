package net.drabeno.chat.muted_list;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;

/**
 * Hosts a single MutedListFragment; the activity only supplies the toolbar and the container.
 */
public class MutedListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_muted)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muted_list);
        // Must come after setContentView, which creates the views being bound.
        ButterKnife.bind(this);
        // The toolbar must be set as the action bar before getSupportActionBar can return it.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden, so only tvToolbarTitle shows the label.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tvToolbarTitle.setText(R.string.label_muted_users);

        MutedListFragment mutedListFragment = MutedListFragment.newInstance();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), mutedListFragment, R.id.fl_MainFrame);
        // The presenter's constructor attaches itself to the fragment.
        new MutedListPresenter(mutedListFragment);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, returning to whatever opened this screen.
        onBackPressed();
        return true;
    }
}
