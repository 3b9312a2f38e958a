/*
 * Loads the dashboard widget list and publishes its progress as a DashboardWidgetsState.
 * loadDashboardWidgets posts Loading, fetches the JSON from the repository on the io scheduler,
 * and converts it with parseWidgetList. It then hops to the main thread, where onWidgetListLoaded
 * or onWidgetListError posts Success or Error. The subscription is passed to addDisposable.
 */
package in.cyritro.core.superapp.dashboard.home.vm;

import androidx.lifecycle.LiveData;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import unnamed.BaseRecyclerItem;
import unnamed.BaseViewModel;
import unnamed.DashboardRepository;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.FirebaseUtils;
import unnamed.ChallengeManager;
import com.google.gson.Gson;
import unnamed.HomeWidgetParser;
import unnamed.HomeWidgetResponse;
import com.google.gson.JsonObject;
import androidx.lifecycle.MutableLiveData;
import unnamed.DashboardWidgetsState;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * View model for the dashboard widget list. Observers read dashboardWidgets; only this
 * class writes _dashboardWidgetObservable, which is the same object exposed under a read-only
 * type.
 */
@Instrumented
public final class DashboardViewModel extends BaseViewModel {
    public final DashboardRepository repository;
    public final MutableLiveData<DashboardWidgetsState> _dashboardWidgetObservable = new MutableLiveData<>();
    public final LiveData<DashboardWidgetsState> dashboardWidgets = _dashboardWidgetObservable;

    public DashboardViewModel(DashboardRepository repository) {
        this.repository = repository;
    }

    public final void loadDashboardWidgets() {
        // setValue must run on the main thread, so this method has to be called from it. Loading
        // is posted before the fetch so observers see it first.
        _dashboardWidgetObservable.setValue(new DashboardWidgetsState.Loading());
        Disposable subscribe = repository.getDashboardWidgetList()
                .subscribeOn(Schedulers.io())
                .retry(3L)
                .map(DashboardViewModel::parseWidgetList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itemList -> onWidgetListLoaded(this, (List) itemList),
                        throwable -> onWidgetListError(this, throwable));
        addDisposable(subscribe);
    }

    // converts the raw widget json into recycler items, null when the response can't be parsed
    public static final List parseWidgetList(JsonObject json) {
        // Deserializes the whole JSON text into a HomeWidgetResponse through the shared Gson
        // instance, then hands it to HomeWidgetParser. If this returns null, RxJava 3's map
        // rejects it and the error callback runs instead of onWidgetListLoaded.
        Gson gson = ChallengeManager.gson;
        String jsonString = String.valueOf(json);
        HomeWidgetResponse response = (HomeWidgetResponse) (!(gson instanceof Gson)
                ? gson.fromJson(jsonString, HomeWidgetResponse.class)
                : GsonInstrumentation.fromJson(gson, jsonString, HomeWidgetResponse.class));
        return response == null ? null : HomeWidgetParser.parse(response);
    }

    public static final void onWidgetListLoaded(DashboardViewModel viewModel, List itemList) {
        // An empty list is treated as a failure rather than an empty Success, so the UI never gets
        // a Success with no items.
        if (itemList == null || itemList.isEmpty()) {
            viewModel._dashboardWidgetObservable.setValue(new DashboardWidgetsState.Error("List is Null or Empty"));
            return;
        }
        viewModel._dashboardWidgetObservable.setValue(new DashboardWidgetsState.Success(itemList));
    }

    public static final void onWidgetListError(DashboardViewModel viewModel, Throwable throwable) {
        // The Error message is the throwable's own message, which may itself be null. The
        // throwable is wrapped in a new Exception before it is reported as a non-fatal.
        viewModel._dashboardWidgetObservable.setValue(new DashboardWidgetsState.Error(throwable != null ? throwable.getMessage() : null));
        FirebaseUtils.nonFatal(new Exception(throwable));
    }
}
