/*
 * Lists dashboard widgets in a grid and routes widget taps to their call-to-action. setupViews
 * creates the adapter once and asks the view model to load widgets; the observer set up in
 * observeViewModel then pushes Success items into that adapter and switches between content and
 * placeholder, with Error showing the placeholder and Loading showing progress. createViewModel
 * has to run before setupViews and observeViewModel, since both dereference viewModel. Each tap
 * plays a click sound and goes through onWidgetClicked, which launches a game for deep-link CTAs
 * and hands other types to GenericCTAHandler.
 */
package in.cyritro.core;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bros.block.R;

import in.cyritro.core.superapp.dashboard.home.vm.DashboardViewModel;
import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.GenericCTAHandler;

import java.util.List;

import unnamed.BaseDashboardFragment;
import unnamed.DashboardAdapter;
import unnamed.DashboardItemDecoration;
import unnamed.DashboardSpacing;
import unnamed.DashboardWidget;
import unnamed.DashboardWidgetData;
import unnamed.DashboardWidgetItemCallback;
import unnamed.DashboardWidgetsState;
import unnamed.ErrorLogger;
import unnamed.SoundPlayer;
import kotlin.Unit;
import androidx.lifecycle.ViewModelProvider;

public class Dashboard extends BaseDashboardFragment {

    public DashboardViewModel viewModel;

    @Override
    public void setupViews() {

        // The adapter is built only when absent, so repeated setupViews calls keep the existing
        // adapter but still trigger a reload.
        if (widgetRecycler.getAdapter() == null) {
            DashboardAdapter widgetsAdapter = new DashboardAdapter<DashboardWidget>(null, DashboardWidgetItemCallback.INSTANCE, (view, dashboardWidget) -> {
                SoundPlayer.playClickSound();
                onWidgetClicked(view, dashboardWidget);
                return Unit.INSTANCE;
            });

            widgetRecycler.setLayoutManager(new GridLayoutManager(this, 60));
            widgetRecycler.addItemDecoration(new DashboardItemDecoration(DashboardSpacing.INSTANCE));
            widgetRecycler.setAdapter(widgetsAdapter);

        }

        viewModel.loadDashboardWidgets();
    }

    public final void onWidgetClicked(View view, DashboardWidget dashboardWidget) {
        // A null payload also fails this check, so it is logged and ignored.
        if (!(dashboardWidget.getPayload() instanceof DashboardWidgetData)) {
            ErrorLogger.log("Dashboard - widget item clicked with incorrect data");
            return;
        }
        try {
            DashboardWidgetData paylaod = (DashboardWidgetData) dashboardWidget.getPayload();
            // With no CTA, a tap does nothing beyond the click sound.
            if (paylaod.getCta() == null) {
                return;
            }
            String link = paylaod.getCta().getValue();
            // An unknown type string makes valueOf throw IllegalArgumentException and a null one
            // NullPointerException; both are caught below and only logged.
            GenericCTAHandler.CTATypes ctaTypes = GenericCTAHandler.CTATypes.valueOf(GenericCTAHandler.CTATypes.class, paylaod.getCta().getType());

            // Handle deep links too
            if (ctaTypes == GenericCTAHandler.CTATypes.DEEP_LINK
                    && link != null) {
                launchGame(Constants.GAME_NAME.valueOf(link), dashboardWidget.getTitle(), dashboardWidget.getId(), dashboardWidget.getCategory());
            } else {
                GenericCTAHandler ctaHandler = new GenericCTAHandler(view.getContext(), paylaod.getCta());
                ctaHandler.handleCta();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void observeViewModel() {
        viewModel.dashboardWidgets.observe(this, dashboardWidgetState -> {
            if (dashboardWidgetState instanceof DashboardWidgetsState.Success) {
                List<DashboardWidget> widgets = dashboardWidgetState.getItems();
                // If the adapter is not set yet, a Success state is dropped, leaving progress
                // showing and visibility unchanged.
                if (widgetRecycler.getAdapter() != null) {
                    ((DashboardAdapter) widgetRecycler.getAdapter()).setItems(widgets);
                    setContentVisibility(true);
                    dismissProgress();
                }
                return;
            }

            if (dashboardWidgetState instanceof DashboardWidgetsState.Error) {
                // Error hides the list and shows the placeholder.
                setContentVisibility(false);
                dismissProgress();
            } else if (dashboardWidgetState instanceof DashboardWidgetsState.Loading) {
                showProgress(getResources().getString(R.string.loading));
            }
        });
    }

    public final void setContentVisibility(boolean shouldShowContent) {
        // The recycler and the placeholder are always given opposite visibility.
        widgetRecycler.setVisibility(shouldShowContent ? View.VISIBLE : View.GONE);
        placeholderView.setVisibility(shouldShowContent ? View.GONE : View.VISIBLE);
    }

    @Override
    public void createViewModel() {
        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
    }

    @Override
    public void releaseResources() {
    }
}
