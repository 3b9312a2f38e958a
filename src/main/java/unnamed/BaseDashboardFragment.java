package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import in.cyritro.core.BaseDashboard;
import in.cyritro.core.superapp.dashboard.home.vm.DashboardViewModel;
import in.cyritro.core.utils.Constants;

/**
 * Base of the widget dashboard (an activity, despite the name: it is the dashboard screen with a
 * grid of server-sent widgets). It gives the subclass the grid (widgetRecycler, the dashboard's
 * home list) and the view shown when loading fails (placeholderView, its error state), and runs
 * the subclass's steps: createViewModel when the screen is made, setupViews and observeViewModel
 * once the views are bound, releaseResources when it is destroyed. Its view models are made with
 * their repository (DashboardViewModel with a DashboardRepository).
 */
public abstract class BaseDashboardFragment extends BaseDashboard {
    public RecyclerView widgetRecycler;
    public View placeholderView;

    public abstract void setupViews();

    public abstract void observeViewModel();

    public abstract void createViewModel();

    public abstract void releaseResources();

    @Override
    public void initDependencies() {
        createViewModel();
    }

    @Override
    public void setupContent() {
        widgetRecycler = homeRecyclerView;
        placeholderView = errorStateLayout;
        setupViews();
        observeViewModel();
    }

    public void dismissProgress() {
        hideProgress();
    }

    /** Opens the lobby of a game tapped on the grid (as the live-games row does). */
    public void launchGame(Constants.GAME_NAME gameName, String title, String id, String category) {
        ErrorLogger.log("Dashboard widget " + id + " (" + title + ") opens " + gameName.name());
        openGame(gameName, 0, 0, category);
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        final ViewModelProvider.Factory fallback = super.getDefaultViewModelProviderFactory();
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass == DashboardViewModel.class) {
                    return (T) new DashboardViewModel(new DashboardRepository());
                }
                return fallback.create(modelClass);
            }
        };
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
