/*
 * Hosts the notifications screen: it inflates the layout, binds the toolbar through ButterKnife
 * and makes it the action bar with an up arrow, then places a new NotificationsFragment in the
 * main frame and attaches a NotificationsPresenter to it.
 */
package net.drabeno.chat.notifications;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;

public class NotificationsActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_NotificationsActivity)
    protected Toolbar mToolbar;
    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_ToolbarTitle;

    private NotificationsFragment mFragment;
    private NotificationsPresenter mPresenter;
    private CompositeDisposable disposables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFragment = NotificationsFragment.newInstance();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), mFragment, R.id.fl_MainFrame);
        // The presenter's constructor calls setPresenter on the fragment, so the fragment uses
        // this instance instead of building its own in getPresenter.
        mPresenter = new NotificationsPresenter(mFragment);
    }
}
