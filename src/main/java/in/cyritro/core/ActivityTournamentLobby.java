/*
 * Shows the tournament lobby for one game and keeps it current. onCreate reads the game name,
 * builds the list, filter chips and header, then reads the launch extras. While the screen is
 * resumed, a timer reloads regular, MTT and CG tournaments every 30 seconds and merges them into
 * the three source lists. populateTournaments sorts those lists, flattens them with config banners
 * into displayItems for the adapter, and opens the game for the first registered tournament that
 * can be joined. Clicks send register or verify requests, and handleMessage routes the replies by
 * message code to registration marking, deposit, nudge or join steps. Filter codes, the selected
 * tournament, balance data and reconnect flags are fields shared across these callbacks.
 */
package in.cyritro.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.google.android.material.appbar.AppBarLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.model.ChallengeState;
import in.cyritro.core.model.OnboardingSteps;
import in.cyritro.core.utils.CGPException;
import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.CustomLayoutManager;
import in.cyritro.core.utils.GenericCTAHandler;
import in.cyritro.core.utils.NetworkStateService;
import in.cyritro.core.utils.NudgePlace;
import in.cyritro.core.utils.TournamentJoinException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.WalletTextView;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.CurrencyType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsConfig;
import io.branch.referral.util.BranchEvent;
import unnamed.AnalyticsEventNames;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.BackgroundExecutor;
import unnamed.BalanceResponse;
import unnamed.BannerResponse;
import unnamed.BannersAdapter;
import unnamed.BonusDialog;
import unnamed.CgTournament;
import unnamed.ChallengeManager;
import unnamed.ClaimRewardDialog;
import unnamed.ConfirmationBottomSheet;
import unnamed.ConnectingDialog;
import unnamed.DailyChallenge;
import unnamed.DebugLog2;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.FadeItemAnimator;
import unnamed.FilterAdapter;
import unnamed.FilterSheet;
import unnamed.GameApi;
import unnamed.GameConfigManager;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.GameRouter;
import unnamed.GameSession;
import unnamed.GameTimerUtils;
import com.bumptech.glide.Glide;
import unnamed.ImageLoader2;
import unnamed.InsufficientBalanceDialog;
import unnamed.InsufficientBalanceListener;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.LimitDialog;
import unnamed.LobbyCallback;
import unnamed.LobbyRegistry;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import unnamed.LoadingDialog;
import unnamed.MttListResponse;
import unnamed.MttRegisterResponse;
import unnamed.MttRegistrationCount;
import unnamed.MttRegistrationCountResponse;
import unnamed.MttRegistrationListener;
import unnamed.MttTournament;
import unnamed.MttTournamentDetailsFragment;
import unnamed.Nudge;
import unnamed.NudgeDialog;
import unnamed.NudgeTracker;
import io.reactivex.rxjava3.core.Single;
import unnamed.OnboardingFlow;
import unnamed.PaymentGate;
import unnamed.PlayerState;
import unnamed.PrizeDistributionDialog;
import unnamed.ProgressDialogFragment;
import unnamed.QuickFilter;
import unnamed.ReferralBonusDialog;
import unnamed.ReferralBonusDialogFactory;
import unnamed.ReferralBonusMap;
import unnamed.ReferralPromptDialog;
import unnamed.ReferralSingleCard;
import unnamed.RefundDialog;
import unnamed.RegisterResponse;
import unnamed.RegistrationCount;
import unnamed.RegistrationCountResponse;
import unnamed.RejoinTimerEntry;
import unnamed.RemoteConfig;
import unnamed.RequestFactory;
import unnamed.Resource;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import unnamed.SessionData;
import unnamed.SessionLock;
import unnamed.SocketClient;
import unnamed.SoundPlayer;
import unnamed.Startup;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.TimeUtils;
import unnamed.Tournament;
import unnamed.TournamentAdapter;
import unnamed.TournamentBanner;
import unnamed.TournamentItemDecoration;
import unnamed.TournamentNavigator;
import unnamed.TournamentsResponse;
import unnamed.UserAddress;
import unnamed.UserSession;
import unnamed.UserSession2;
import unnamed.VideoPlayerFragment;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import androidx.fragment.app.FragmentTransaction;
import com.google.gson.JsonParser;

/**
 * Lobby activity. Besides view clicks, it takes adapter, MTT-details, service-connection and
 * banner callbacks, and it receives server replies through the inherited handleMessage.
 */
@Instrumented
public class ActivityTournamentLobby extends BaseActivityCompat implements View.OnClickListener, LobbyCallback, MttRegistrationListener,
        MttTournamentDetailsFragment.Listener, ServiceConnection, BannersAdapter.Listener {
	private static final String TAG = "ActivityTournamentLobby";
	/**
	 * Request code used for every deposit screen this lobby opens; onActivityResult acts only on
	 * results that carry it.
	 */
	private static final int DEPOSIT_REQUEST_CODE = 102;

	/**
	 * Cleared when the video fragment closes. While it is true, onBackPressed closes the video
	 * instead of leaving the screen. It is static and volatile, so all lobby instances share one
	 * value and read it without locking.
	 */
	public static volatile boolean videoPlaying;
	public TextView headingText;
	public TextView subHeadingText;
	public TextView referralFooterText;
	public TextView referralCtaText;
	public TextView noFiltersResultHeader;
	public Button resetFilterButton;
	public LimitDialog limitDialog;
	public ConnectingDialog connectingDialog;
	public CustomLayoutManager layoutManager;
	public ImageView closeYoutubeButton;
	public FrameLayout youtubePlayerContainer;
	public ConstraintLayout referralLayout;
	public TextView referralTitle;
	public TextView referralSubtitle;
	public TextView referralClaimButton;
	public ImageView referralCloseButton;
	/**
	 * Paging token from the last list reply. A value of 0 turns off the adapter's hasMore flag;
	 * any other value leaves that flag alone.
	 */
	public Long nextToken;
	public ImageView trophyImage;
	public BannersAdapter bannersAdapter;
	/**
	 * Non-null only while the periodic reload runs. scheduleRefresh uses it as the guard, so at
	 * most one timer exists at a time.
	 */
	public Timer refreshTimer;
	public AppBarLayout appBar;
	public LoadingDialog messageDialog;
	public ConstraintLayout referralCardsCompleted;
	public InsufficientBalanceDialog insufficientBalanceDialog;
	public FrameLayout mttDetailsContainer;
	public TournamentAdapter tournamentAdapter;
	public FilterAdapter filterAdapter;
	public RecyclerView tournamentRecycler;
	public ReferralSingleCard referralSingleCard;
	public RecyclerView filterRecycler;
	public RecyclerView bannersRecycler;
	public ImageButton homeButton;
	public ImageButton dailyChallengeButton;
	public Button backButton;
	public ImageButton referEarnButton;
	public ImageView headerGameLogo;
	public TextView homeTitle;
	public TextView headerGameText;
	public TextView challengeTitle;
	public TextView referEarnTitle;
	public Group challengeGroup;
	public NetworkStateService networkService;
	/**
	 * Set only when onCreate binds the network service, so onDestroy unbinds exactly what was
	 * bound.
	 */
	private boolean serviceBound = false;
	public Group referEarnGroup;
	public ImageView notificationIcon;
	public ImageView howToPlayIcon;
	public ImageView filterIcon;
	public ImageView selectedDot;
	public ImageView dailyChallengeStatusIcon;
	public TextView notificationCount;
	public TextView userNameText;
	public WalletTextView walletBalanceView;
	public ProgressDialogFragment progressDialogFragment;
	/**
	 * Balance data from the last verify reply. onActivityResult uses its boot value to verify
	 * again after a successful deposit, and the insufficient-balance dialog receives it.
	 */
	public BalanceResponse.Data balanceData;
	public FilterSheet filterSheet;
	/**
	 * Regular or CG tournament the user last tried to register for. Verify, onboarding resume,
	 * deposit results and CG rejoin after registration all read it.
	 */
	public Tournament selectedTournament;
	public RelativeLayout noFiltersResultLayout;
	/**
	 * MTT the user last tried to register for; deposit results and the insufficient-balance dialog
	 * use it.
	 */
	public MttTournament selectedMtt;
	public TextView noFiltersResultText;
	/**
	 * Flattened mixed list of Tournament, MttTournament, CgTournament and TournamentBanner objects
	 * that the adapter shows. populateTournaments rebuilds it, and markRegistered searches it.
	 */
	public ArrayList<Object> displayItems;
	public ArrayList<CgTournament> cgTournaments;
	public ArrayList<Tournament> tournaments;
	public ArrayList<MttTournament> mttTournaments;
	public ArrayList<QuickFilter> quickFilters;
	/**
	 * Set by every filter change so loadTournaments shows the "applying filters" spinner. The
	 * merge step clears it after a reply.
	 */
	public boolean filtersChanged;
	/**
	 * True while the filter sheet has returned at least one filter; it drives the dot on the
	 * filter icon. Chip taps, resets and intent filters clear it.
	 */
	public boolean quickFilterApplied;
	/**
	 * Filter codes sent as filterCodes with each list request. Chips, the sheet, the intent and
	 * resets each replace its contents.
	 */
	public ArrayList<String> appliedFilterCodes;
	/**
	 * Joined codes from the last tracked filter event; trackFilterEvent reports it as the previous
	 * state and then overwrites it.
	 */
	public String prevAppliedFilters;
	public GameManager appState;
	/**
	 * Set by message 70 and cleared by 71. The connecting dialog's delayed checks test it before
	 * they change state.
	 */
	public boolean isReconnecting;
	public boolean isSignedIn;
	/**
	 * Adapter index read when a video completes; -1 means no item is selected.
	 */
	public int selectedIndex;
	/**
	 * Guards the sign-up onboarding step in populateTournaments so it runs at most once per
	 * activity instance.
	 */
	public boolean firstSignUp;
	public final CompositeDisposable disposables;
	/**
	 * True when onCreate found no usable socket session and sent the user to login; onResume then
	 * skips all setup.
	 */
	public boolean processDeath;
	/**
	 * Set from the banner reply. While true, populateTournaments inserts no config banners.
	 */
	public boolean hideTournamentBanners;
	/**
	 * Records that config banners were inserted, so a later hide flag triggers a rebuild that
	 * drops them.
	 */
	public boolean bannersAdded;
	public Constants.GAME_NAME gameName;
	/**
	 * Set when an onboarding flow starts. The next onResume then calls handleOnboardingComplete,
	 * which clears it once the flow is finished.
	 */
	public boolean onboardingPending;
	/**
	 * Stops onResume from starting LOBBY_OPEN onboarding again after it has been shown once.
	 */
	public boolean lobbyOnboardingShown;
	/**
	 * Cached config for gameName. It stays null until GameConfigManager has the config, and
	 * filter, banner and how-to-play setup all depend on it.
	 */
	public GameInfo gameConfig;
	/**
	 * Weak reference registered with LobbyRegistry on each resume and removed in onDestroy, so the
	 * registry does not hold the activity itself.
	 */
	public WeakReference<LobbyCallback> lobbyRef;

	/**
	 * Sets only field defaults, because views and intent data are not available before onCreate.
	 * gameName starts as LUDO and keeps that value if the intent carries no valid name.
	 */
	public ActivityTournamentLobby()
	{
		ImageLoader2.init();
		displayItems = new ArrayList<>();
		cgTournaments = new ArrayList<>();
		tournaments = new ArrayList<>();
		mttTournaments = new ArrayList<>();
		quickFilters = new ArrayList<>();
		filtersChanged = false;
		quickFilterApplied = false;
		appliedFilterCodes = new ArrayList<>();
		prevAppliedFilters = "";
		appState = GameManager.getInstance();
		isReconnecting = false;
		isSignedIn = false;
		selectedIndex = -1;
		firstSignUp = true;
		disposables = new CompositeDisposable();
		processDeath = false;
		hideTournamentBanners = false;
		bannersAdded = false;
		gameName = Constants.GAME_NAME.LUDO;
		onboardingPending = false;
		lobbyOnboardingShown = false;
		gameConfig = null;
		lobbyRef = new WeakReference<>(this);
	}

	/**
	 * Drops every applied filter, reselects the config's default chips and reloads the list.
	 * restoreSelectedFilters(true) refills appliedFilterCodes with defaultSelected, so gameConfig
	 * and its tournament filters must be present. The reset button and message 2742 call it, and
	 * the event is tracked as NO MATCH with reset true.
	 */
	public final void resetFilters(){
		isSignedIn = false;
		quickFilterApplied = false;
		appliedFilterCodes.clear();
		clearQuickFilterSelection();
		restoreSelectedFilters(true);
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}
		selectedDot.setVisibility(View.GONE);
		filterIcon.setSelected(false);
		filtersChanged = true;
		loadTournaments();
		trackFilterEvent("NO MATCH", true);
	}

	/**
	 * Sets a start alarm for a tournament that was just registered, looking it up by id in the
	 * current lists. An id of -1 skips that lookup, and only the first matching entry gets an
	 * alarm. The work runs on BackgroundExecutor, and any exception is logged.
	 */
	public final void scheduleAlarms(long ltid, long mttid) {
		BackgroundExecutor.get().execute(() -> {
			try {
				if (ltid != -1L) {
					for (Tournament tournament : tournaments) {
						if (tournament.getLtid().longValue() == ltid) {
							// The second argument false marks a regular tournament; the MTT call
							// below passes true together with the mttid and the tournament start
							// time.
							TournamentNavigator.scheduleAlarm(this, false, tournament.getLtid(), tournament.getStartTime(), false, 0, gameName.name());
							break;
						}
					}
				}
				if (mttid != -1L) {
					for (MttTournament tournament : mttTournaments) {
						if (tournament.getMttid() == mttid) {
							TournamentNavigator.scheduleAlarm(this, true, tournament.getMttid(), tournament.getTournamentStartTime(), false, 0, gameName.name());
							break;
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
		});
	}

	@Override
	public void collapseAppBar() {
		// Collapsing the header gives the tournament list the screen. Single-card banners whose
		// CTA is PLAY_ONLINE call it instead of navigating away.
		appBar.setExpanded(false);
	}

	/**
	 * Picks one of four layouts for the referral cards. A single EXPIRED card or a single
	 * ALL_COMPLETED card fills the completed panel, and the two differ only in the icon. Any other
	 * single card uses the single-card view, and several cards use the horizontal banner list.
	 * Each card branch sets the visibility of all three containers, so a later reply fully
	 * replaces an earlier layout. A null, failed or empty reply hides the list and the completed
	 * panel.
	 */
	public final void handleBannerResponse(BannerResponse dt) {
		if (dt != null
				&& dt.isSuccess()
				&& !dt.getCards().isEmpty()
		)
		{

			// The flag is sticky: a reply without the field keeps the previous value.
			if ((dt.getHideTournamentBanners() != null)) {
				hideTournamentBanners = dt.getHideTournamentBanners();
			}
			// Banners were already inserted into displayItems, so the list is rebuilt without
			// them.
			if (hideTournamentBanners && bannersAdded) {
				populateTournaments();
			}

			if (dt.getCards().size() == 1 && dt.getCards().get(0).getStatus().equals("EXPIRED")) {
				BannerResponse.Card card = dt.getCards().get(0);
				bannersRecycler.setVisibility(View.GONE);
				referralSingleCard.container.setVisibility(View.GONE);
				referralCardsCompleted.setVisibility(View.VISIBLE);
				trophyImage.setBackgroundResource(R.drawable.ic_coupon_expired);
				headingText.setText(card.getHeading());
				subHeadingText.setText(card.getSubHeading());
				referralFooterText.setText(card.getFooterText());
				// Without CTA text or a CTA target, the CTA view is hidden so it does not keep
				// stale text.
				if (!TextUtils.isEmpty(card.getCtaText()) && card.getGenericCTA() != null) {
					referralCtaText.setText(card.getCtaText());
					referralCtaText.setOnClickListener(view -> {
						GenericCTAHandler genericCTAHandler = new GenericCTAHandler(ActivityTournamentLobby.this, card.getGenericCTA());
						genericCTAHandler.handleCta();
					});
				} else {
					referralCtaText.setVisibility(View.GONE);
				}
			} else if (dt.getCards().size() == 1 && dt.getCards().get(0).getStatus().equals("ALL_COMPLETED")) {
				BannerResponse.Card card = dt.getCards().get(0);
				bannersRecycler.setVisibility(View.GONE);
				referralSingleCard.container.setVisibility(View.GONE);
				referralCardsCompleted.setVisibility(View.VISIBLE);
				trophyImage.setBackgroundResource(R.drawable.ic_trophy);
				headingText.setText(card.getHeading());
				subHeadingText.setText(card.getSubHeading());
				referralFooterText.setText(card.getFooterText());
				if (!TextUtils.isEmpty(card.getCtaText()) && card.getGenericCTA() != null) {
					referralCtaText.setText(card.getCtaText());
					referralCtaText.setOnClickListener(view -> {
						GenericCTAHandler genericCTAHandler = new GenericCTAHandler(ActivityTournamentLobby.this, card.getGenericCTA());
						genericCTAHandler.handleCta();
					});
				} else {
					referralCtaText.setVisibility(View.GONE);
				}
			} else if (dt.getCards().size() == 1) {
				BannerResponse.Card card = dt.getCards().get(0);
				referralSingleCard.container.setVisibility(View.VISIBLE);
				bannersRecycler.setVisibility(View.GONE);
				referralCardsCompleted.setVisibility(View.GONE);
				referralSingleCard.headingText.setText(card.getHeading());
				referralSingleCard.subHeadingText.setText(card.getSubHeading());
				// Cards of type 21005 or 21006 show the footer through the "played" string
				// resource; other types show it as it comes.
				if (card.getType() == 21005 || card.getType() == 21006) {
					referralSingleCard.progressText.setText(getString(R.string.played, card.getFooterText()));
				} else {
					referralSingleCard.progressText.setText(card.getFooterText());
				}
				// With no progress yet (current metric 0) and a footer present, the footer line
				// takes the place of the progress line.
				if (card.getCurrentMetric() == 0 && !TextUtils.isEmpty(card.getFooterText())) {
					referralSingleCard.footerText.setVisibility(View.VISIBLE);
					referralSingleCard.progressText.setVisibility(View.GONE);
					referralSingleCard.footerText.setText(card.getFooterText());
				} else {
					referralSingleCard.footerText.setVisibility(View.GONE);
					referralSingleCard.progressText.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(card.getCtaText()) && card.getGenericCTA() != null) {
					referralSingleCard.ctaButton.setText(card.getCtaText());
					referralSingleCard.ctaButton.setOnClickListener(view -> {
						// Two CTA targets are handled in place: PLAY_ONLINE collapses the header
						// to show this lobby's list, and ADD_MONEY opens the deposit screen. Any
						// other target goes through GenericCTAHandler.
						if (card.getGenericCTA().getValue().equals(GenericCTAHandler.ScreenNames.PLAY_ONLINE.name())) {
							collapseAppBar();
						} else if(card.getGenericCTA().getValue().equals(GenericCTAHandler.ScreenNames.ADD_MONEY.name())){
							openDeposit();
						}
						else {
							GenericCTAHandler genericCTAHandler = new GenericCTAHandler(ActivityTournamentLobby.this, card.getGenericCTA());
							genericCTAHandler.handleCta();
						}

					});
				} else {
					referralSingleCard.ctaButton.setVisibility(View.GONE);
				}
			} else {
				// Reads the map that the previous multi-card reply saved. A type 21005 card that
				// is now COMPLETED, and whose key currentMetric/target@entryFee is in the map, was
				// one step short last time, so its bonus dialog is shown. Only the first such card
				// gets one. This read runs before the background task below overwrites the map.
				ReferralBonusMap refMap = ChallengeManager.gson.fromJson(
						UserSession2.INSTANCE.getReferralBonusJson(),
						ReferralBonusMap.class
				);
				if (refMap != null && !refMap.getMap().isEmpty()) {
					for (BannerResponse.Card card : dt.getCards()) {
						if (card.getType() == 21005
								&& card.getStatus().equals("COMPLETED")
								&& refMap.getMap().containsKey(card.getCurrentMetric() + "/" + card.getTarget() + "@" + card.getEntryFee())) {
							ReferralBonusDialog referralDialog = ReferralBonusDialogFactory.create(card.getReferralBonus());
							try {
								// A failure to show the dialog is logged and does not stop the
								// banner list from being set up.
								referralDialog.show(getSupportFragmentManager(), "Referral Bonus");
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}
							break;
						}

					}
				}

				// Remember the cards that are one step away from completion, keyed as they will look once completed
				BackgroundExecutor.get().execute(() -> {
					try {
						ReferralBonusMap refMap2 = new ReferralBonusMap();
						HashMap<String, ReferralBonusMap.BonusEntry> refMap3 = new HashMap<>();
						for (BannerResponse.Card card3 : dt.getCards()) {
							if (card3.getType() == 21005
									&& card3.getTarget() - card3.getCurrentMetric() == 1) {
								ReferralBonusMap.BonusEntry entry = new ReferralBonusMap.BonusEntry(card3.getReferralBonus(), card3.getTarget(), card3.getEntryFee());
								// The key repeats the target so it equals the key the completed
								// card will build above. For example, target 3, metric 2 and entry
								// fee 10 store "3/3@10"; once the metric reaches 3, the lookup
								// also builds "3/3@10".
								refMap3.put(card3.getTarget() + "/" + card3.getTarget() + "@" + card3.getEntryFee(), entry);
							}
						}
						// The saved map is replaced rather than merged, so cards that are no
						// longer one step away drop out.
						refMap2.setMap(refMap3);
						UserSession2.INSTANCE.saveReferralBonusJson(
								ChallengeManager.gson.toJson(refMap2)
						);
					} catch (Exception e) {
						ErrorLogger.logException(e);
					}
				});
				bannersRecycler.setVisibility(View.VISIBLE);
				referralCardsCompleted.setVisibility(View.GONE);
				referralSingleCard.container.setVisibility(View.GONE);
				// A new adapter is built for every reply over that reply's card list.
				bannersAdapter = new BannersAdapter(ActivityTournamentLobby.this, dt.getCards(), ActivityTournamentLobby.this);
				// The decoration is added only while none exists; replies arrive on every resume,
				// and each addItemDecoration call would add another one.
				if (bannersRecycler.getItemDecorationCount() == 0) {
					bannersRecycler.addItemDecoration(new TournamentItemDecoration(ActivityTournamentLobby.this));
				}
				bannersRecycler.setAdapter(bannersAdapter);
				bannersRecycler.setHasFixedSize(true);
			}

		}
		else {
			// Covers null, unsuccessful and empty replies; the single-card view keeps whatever
			// visibility it had.
			bannersRecycler.setVisibility(View.GONE);
			referralCardsCompleted.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts or stops the reload every 30 seconds. Enabling while a timer exists does nothing, and
	 * so does disabling when none exists. The first run has delay 0, so each resume starts an
	 * immediate loadTournaments.
	 */
	public final void scheduleRefresh(boolean enable) {
		if(enable && refreshTimer == null){
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The tick is skipped when the application context is unavailable.
					if (ZupeeApplication.getAppContext() != null) {
						// The load itself runs on the main thread, where the lists are kept.
						runOnUiThread(ActivityTournamentLobby.this::loadTournaments);
					}
				}
			}, 0L, 30000L);
		}else if(!enable && refreshTimer != null){
			// cancel stops future runs. The field is cleared so the next enable builds a new
			// Timer, because a cancelled java.util.Timer cannot be scheduled again.
			refreshTimer.purge();
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * With a non-empty session user string, refreshes the wallet text and copies the application's
	 * analyticsHelper into the inherited appConfig when it exists. Without one, it logs and asks
	 * the socket to reconnect with the "reconnecting" text. Both paths end with the
	 * onUserDataUpdated hook.
	 */
	public final void loadUserData(){

		logDebug("set Userata ::: "+(appState.sessionData.getUser() != null));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (appState.sessionData.getUser() != null && appState.sessionData.getUser().length() > 0) {

			ZupeeApplication zupeeApp = (ZupeeApplication)getApplicationContext();
			AnalyticsConfig aConfig = zupeeApp.sessionManager;
			if (aConfig != null) {
				// The balance shown is actual + added + bonus coins, for example 100 + 50 + 20
				// shows 170, formatted by DeviceUtils.formatCoins with a tablet flag.
				walletBalanceView.setText(DeviceUtils.formatCoins(aConfig.getUserDetail().getActualCoins()+zupeeApp.sessionManager.getUserDetail().getAddedCoins()+zupeeApp.sessionManager.getUserDetail().getBonusCoins(),DeviceUtils.isTablet(this)));
			}
			RemoteConfig rc = zupeeApp.analyticsHelper;
			if (rc != null) {
				appConfig = rc;
			}
		}else{
			logDebug("set Userata ::: 2 "+(appState.sessionData.getUser() != null));
			ErrorLogger.logMessage("Calling socket connection from Play Online on Setting user data and Signup Data null");
			appState.socket.reconnect(getString(R.string.reconnecting));
		}
		onUserDataUpdated();
	}

	/**
	 * Callback that askUserAddress receives after a state-restriction reply. It sends the chosen
	 * state, district, country and raw address as SET_USER_ADDRESS. The spinner appears only after
	 * every put has succeeded, so a JSONException leaves no spinner on screen.
	 */
	public void setUserAddress(UserAddress address) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("state", address.getState());
			obj.put("district", address.getDistrict());
			obj.put("country", address.getCountry());
			obj.put("rawAddress", address.getRawAddress());
			showProgress(getString(R.string.loading));
			AnalyticsLogger.send(obj, "SET_USER_ADDRESS");
		} catch (JSONException e) {
			ErrorLogger.logException(e);
		}
	}

	public void updateHowToPlayIcon() {
		// setupFilters calls this from setupTournamentList before bindHeaderViews has bound the
		// icon, so the null check is needed.
		if (howToPlayIcon == null) {
			return;
		}
		// The icon needs how-to-play enabled and a non-empty video URL in the game's remote
		// config. INVISIBLE keeps its layout slot, so onWindowFocusChanged still reads a position
		// for it.
		if (gameConfig != null && gameConfig.getRemoteConfig() != null && gameConfig.getRemoteConfig().howToPlayEnabled
				&& !TextUtils.isEmpty(gameConfig.getRemoteConfig().howToPlayVideoFileUrl)) {
			howToPlayIcon.setVisibility(View.VISIBLE);
		} else {
			howToPlayIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Result handler for FilterSheet. A non-empty list marks the sheet's filters as active with
	 * the dot and deselects every quick chip. An empty list clears that state and reselects the
	 * default chips. Either way, appliedFilterCodes ends up holding exactly the returned codes
	 * before the reload. The event is tracked as ADVANCED, with reset true only for an empty list.
	 */
	public final void applyFilters(ArrayList<QuickFilter> quickFilters){
		boolean reset = false;
		if (quickFilters.size() > 0){
			quickFilterApplied = true;
			selectedDot.setVisibility(View.VISIBLE);
			filterIcon.setSelected(true);
			clearQuickFilterSelection();
		}else {
			quickFilterApplied = false;
			selectedDot.setVisibility(View.GONE);
			filterIcon.setSelected(false);
			clearQuickFilterSelection();
			restoreSelectedFilters(true);
			reset = true;
		}
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}
		appliedFilterCodes.clear();
		for (QuickFilter qf : quickFilters){
			appliedFilterCodes.add(qf.code);
		}
		filtersChanged = true;
		loadTournaments();
		trackFilterEvent("ADVANCED", reset);
	}

	/**
	 * Builds the quick-filter row from the game config. setupTournamentList, onResume (once config
	 * exists) and message 1073 call it, and each call creates a new adapter over the config's
	 * current QUICK_FILTER list. Without config or tournament filters, the row is hidden.
	 */
	public final void setupFilters() {
		updateHowToPlayIcon();
		LinearLayout filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);
		if (gameConfig != null && gameConfig.getTournamentFilters() != null) {
			filtersLayout.setVisibility(View.VISIBLE);
			filterIcon.setOnClickListener(this);
			quickFilters = gameConfig.getTournamentFilters().getFilters(QuickFilter.QUICK_FILTER);
			if (quickFilterApplied) {
				selectedDot.setVisibility(View.VISIBLE);
				filterIcon.setSelected(true);
			} else {
				selectedDot.setVisibility(View.GONE);
				filterIcon.setSelected(false);
			}
			if (quickFilters.size() > 0) {
				// Defaults are loaded only when no code is applied yet; otherwise chips matching
				// the current codes are marked again, so applied filters survive a rebuild.
				restoreSelectedFilters(appliedFilterCodes.isEmpty());
				filterRecycler = (RecyclerView) findViewById(R.id.filter_rv);
				LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
				filterRecycler.setHasFixedSize(true);
				filterRecycler.setLayoutManager(manager);
				filterAdapter = new FilterAdapter(this, quickFilters, new FilterAdapter.Listener() {
					@Override
					public void onFilterClicked(QuickFilter filter) {
						SoundPlayer.playClick();
						appliedFilterCodes.clear();
						quickFilterApplied = false;
						selectedDot.setVisibility(View.GONE);
						filterIcon.setSelected(false);
						boolean selected = filter.isSelected();
						clearQuickFilterSelection();
						filter.setSelected(selected);
						if (filter.isSelected()) {
							appliedFilterCodes.add(filter.code);
						} else {
							restoreSelectedFilters(true);
						}
						filterAdapter.notifyDataSetChanged();
						filtersChanged = true;
						loadTournaments();
						// reset is true when the tap left the chip unselected.
						trackFilterEvent("QUICK", !selected);
					}
				});
				filterRecycler.setAdapter(filterAdapter);
			}
			return;
		}
		filtersLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the bonus popup only when the intent carries a non-zero bonus_amount_available and
	 * DeviceUtils reports a dialog can be shown. It runs for the launch intent and for each new
	 * intent.
	 */
	public final void showBonusDialog(Intent intent) {
		if (intent == null) {
			return;
		}
		int bonusAmount = intent.getIntExtra("bonus_amount_available", 0);
		if (bonusAmount != 0 && DeviceUtils.canShowDialog(this)) {
			new BonusDialog(this, Integer.toString(bonusAmount), intent.getStringExtra("bonusText"), null).show();
		}
	}

	/**
	 * Creates the non-cancelable dialog lazily and reuses it while it is shown. show=true on a
	 * hidden dialog shows it and starts the 10-second retry timer. show=false dismisses it and
	 * drops the reference, so the next show builds a new dialog. An IllegalStateException from
	 * either step is logged.
	 */
	public void showConnectingDialog(boolean show)
	{
		try {
			if(connectingDialog == null) {
				connectingDialog = new ConnectingDialog(this);
				connectingDialog.setListener(new ConnectingDialog.Listener() {
					@Override
					public void onCancelClick() {
						DebugLog2.log(TAG, "onCancelClick: ");
						if (handler != null) {
							// Two seconds after cancel, if reconnecting is still in progress and
							// the dialog is shown, it switches to its cancel state.
							handler.postDelayed(() -> {
								if(isReconnecting && connectingDialog!=null && connectingDialog.isShowing())
									connectingDialog.showCancelState();
							}, 2000L);
						}
					}

					@Override
					public void onRetryClick() {
						// Retry restarts the same 10-second timeout that the first show started.
						scheduleConnectingTimeout();
					}
				});
				connectingDialog.setCancelable(false);
			}
			if (show && !connectingDialog.isShowing()){
				connectingDialog.showConnecting();
				scheduleConnectingTimeout();
				ErrorLogger.logMessage("Show Connecting Dialog");
			}else if (!show){
				connectingDialog.dismissConnecting();
				connectingDialog = null;
				ErrorLogger.logMessage("Dismiss Connecting Dialog");
			}
		}
		catch (IllegalStateException e){
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onVideoClosed(boolean completed, boolean fromUser) {
		// Removes the video fragment, clears videoPlaying, hides the player container and its
		// close button, and resets PlayerState. For a completed video it reads the winner type of
		// the adapter item at selectedIndex; when selectedIndex is -1 or not below
		// tournaments.size(), the method returns before the views are hidden.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}
		videoPlaying = false;
		if (completed) {
			SystemClock.elapsedRealtime();
			if (selectedIndex >= tournaments.size()) {
				return;
			}
			if (selectedIndex == -1) {
				return;
			}
			String winnerType = ((Tournament) tournamentAdapter.items.get(selectedIndex)).getWinnerType();
			HashMap<String, Object> map = new HashMap<>();
			map.put("uid", UserSession2.INSTANCE.getUid());
			map.put("packageName", "in.ludo.supremegold");
			map.put("date", new Date(TimeUtils.now()));
			map.put("formatExplained", winnerType);
			HashMap<String, Object> attemptsMap = new HashMap<>();
			attemptsMap.put("uid", UserSession2.INSTANCE.getUid());
			attemptsMap.put("packageName", "in.ludo.supremegold");
			attemptsMap.put("date", new Date(TimeUtils.now()));
			attemptsMap.put("attempts", UserSession2.INSTANCE.getVideoAttempts());
		}
		youtubePlayerContainer.setVisibility(View.GONE);
		closeYoutubeButton.setVisibility(View.GONE);
		PlayerState.reset();
	}

	public final void applyFilterFromIntent(Intent intent){
		// Applies the single filter code passed as the "Filter" extra and replaces all applied
		// filters; an empty or absent extra changes nothing. restoreSelectedFilters(false) marks
		// the chip with that code without loading the defaults.
		String filter = intent.getStringExtra("Filter");
		if (!TextUtils.isEmpty(filter)){
			appliedFilterCodes.clear();
			quickFilterApplied = false;
			if (selectedDot != null){
				selectedDot.setVisibility(View.GONE);
			}
			if (filterIcon != null){
				filterIcon.setSelected(false);
			}
			appliedFilterCodes.add(filter);
			clearQuickFilterSelection();
			restoreSelectedFilters(false);
			if (filterAdapter != null){
				filterAdapter.notifyDataSetChanged();
			}
			filtersChanged = true;
			loadTournaments();
		}
	}

	public void showFilterSheet() {
		try {
			// The sheet is created once with applyFilters as its result callback, then shown again
			// with the game name and the current codes. The isAdded check keeps it from being
			// shown twice while open; an IllegalStateException from showing is logged.
			if (filterSheet == null) {
				filterSheet = new FilterSheet(this::applyFilters);
			}
			if (!filterSheet.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putString("gameName", gameName.name());
				filterSheet.setArguments(bundle);
				filterSheet.setSelectedCodes(appliedFilterCodes);
				filterSheet.show(getSupportFragmentManager(), filterSheet.getTag());
			}
		} catch (IllegalStateException e) {
			ErrorLogger.logException(e);
		}
	}

	public final void loadBanners() {
		// Fetches referral cards on the io scheduler, parses them with Gson on the main thread and
		// passes them to handleBannerResponse. This runs on every resume. The subscription joins
		// disposables, so onDestroy cancels a pending fetch. A null result is ignored, and parse
		// or fetch errors are logged.
		Disposable subscription = Single.fromCallable(GameApi::fetchReferralCards)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result != null) {
						try {
							handleBannerResponse(ChallengeManager.gson.fromJson(result.toString(), BannerResponse.class));
						} catch (Exception e) {
							ErrorLogger.logException(e);
						}
					}
				}, error -> ErrorLogger.logException(new Exception(error)));
		disposables.add(subscription);
	}

	public void showMessageDialog(String message, String title) {
		// Keeps at most one message dialog: an open one is dismissed before the field points at
		// the new one. The parameters are message then title, while setContent takes the title
		// first.
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismissDialog();
		}
		messageDialog = new LoadingDialog(this, new DialogListener() {
			@Override
			public void onPositiveClick() {
				SoundPlayer.playClick();
				messageDialog.dismissDialog();
			}

			@Override
			public void onNegativeClick() {}
		});
		messageDialog.showDialog();
		messageDialog.setContent(title, message, getString(R.string.ok), null);
	}

	public final void clearQuickFilterSelection(){
		// Only clears the chip flags; callers notify the adapter afterwards.
		for (QuickFilter qf : quickFilters){
			qf.setSelected(false);
		}
	}

	public final void showReferralBanner(AnalyticsConfig.UserDetail userDetail) {
		// Shows the "referral applied" strip only when the user has not cancelled it, the user
		// detail reports a first deposit, a referrer is set and the referral policy has not
		// expired; otherwise the strip is hidden. The title and subtitle come from the nested info
		// label. A null anywhere in that chain is caught, which gives the default title and a
		// hidden subtitle.
		if (!UserSession2.INSTANCE.isReferralCancelled() && userDetail != null && userDetail.isFirstDeposit() && userDetail.getReferredBy() != null
				&& !userDetail.isReferralPolicyExpired()) {
			String subtitle = null;
			String title = null;
			try {
				title = userDetail.getReferralResponse().getInfoLabel().getTitle();
			} catch (NullPointerException e) {
				// no custom title, the default one is used
			}
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.your_referral_code_is_applied);
			}
			try {
				subtitle = userDetail.getReferralResponse().getInfoLabel().getSubTitle();
			} catch (NullPointerException e) {
				// no subtitle, it stays hidden
			}
			referralTitle.setText(title);
			if (!TextUtils.isEmpty(subtitle)) {
				referralSubtitle.setVisibility(View.VISIBLE);
				referralSubtitle.setText(subtitle);
			} else {
				referralSubtitle.setVisibility(View.GONE);
			}
			referralLayout.setVisibility(View.VISIBLE);
		} else {
			referralLayout.setVisibility(View.GONE);
		}
	}

	public final void closeVideoPlayer() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
		// The instanceof check also covers a missing fragment, so nothing happens when no video is
		// shown.
		if (fragment instanceof VideoPlayerFragment) {
			((VideoPlayerFragment) fragment).close(false);
		}
	}

	public final void scheduleConnectingTimeout() {
		// After 10 seconds, if reconnecting is still in progress and the dialog is shown, switches
		// the dialog to its retry state. The post goes on the inherited handler, and finish
		// removes any that are still pending.
		if (handler != null) {
			handler.postDelayed(() -> {
				if (isReconnecting && connectingDialog != null && connectingDialog.isShowing()) {
					connectingDialog.showRetryState();
				}
			}, 10000L);
		}
	}

	/**
	 * Reconciles mttTournaments in place with a fresh server list by mttid. Entries missing from
	 * the new list are removed, matching ones are replaced by the new objects, and unseen ones are
	 * appended. For example, current [1,2,3] and new [2,4] give [2,4]: 3 and 1 are removed, 2 is
	 * replaced and 4 is appended. Each pass compares every pair, so cost grows with both list
	 * sizes.
	 */
	public final void mergeMttTournaments(ArrayList<MttTournament> dynMttList){
		// To remove from existing list
		ArrayList<Integer> removeList = new ArrayList<>();

		// Remove older tournaments
		for (int i = mttTournaments.size() - 1; i >= 0; i--){
			Long ltid = mttTournaments.get(i).getMttid();
			boolean found = false;
			for (MttTournament ltt : dynMttList){
				if (ltt.getMttid() == ltid.longValue()) {
					found = true;
				}
			}

			if (!found){
				removeList.add(i);
			}
		}

		for (Integer index : removeList){
			mttTournaments.remove(index.intValue());
		}

		// Add any new tournaments or update existing
		for (MttTournament lt : dynMttList){
			boolean matched = false;

			for (int i = 0; i < mttTournaments.size(); i++){
				if (Objects.equals(mttTournaments.get(i).getMttid(), lt.getMttid())) {
					mttTournaments.set(i, lt);
					matched = true;
					break;
				}
			}

			if (!matched){
				mttTournaments.add(lt);
			}
		}
	}

	public void showProgressDialog() {
		// One ProgressDialogFragment is kept in the field. showNow adds it synchronously, so
		// isAdded is true at once and repeated calls do not add it twice. joinTournament dismisses
		// it.
		try {

			if(progressDialogFragment == null)
				progressDialogFragment = new ProgressDialogFragment();
			if (!progressDialogFragment.isAdded()) {
				progressDialogFragment.showNow(getSupportFragmentManager(), progressDialogFragment.getTag());
			}
		}
		catch (Exception e){
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Same reconciliation as mergeMttTournaments, keyed by ltid and compared with Long.equals, so
	 * ids compare by value. Survivors keep their order and new entries go last;
	 * populateTournaments sorts afterwards.
	 */
	public final void mergeTournaments(ArrayList<Tournament> dynList) {
		// To remove from existing list
		ArrayList<Integer> removeList = new ArrayList<>();

		// Remove older tournaments
		for (int i = tournaments.size() - 1; i >= 0; i--){
			Long ltid = tournaments.get(i).getLtid();
			boolean found = false;
			for (Tournament ltt : dynList){
				if (ltt.getLtid().equals(ltid)) {
					found = true;
				}
			}

			if (!found){
				removeList.add(i);
			}
		}

		for (Integer index : removeList){
			tournaments.remove(index.intValue());
		}

		// Add any new tournaments or update existing
		for (Tournament lt : dynList){
			boolean matched = false;

			for (int i = 0; i < tournaments.size(); i++){
				if (tournaments.get(i).getLtid().equals(lt.getLtid())) {
					tournaments.set(i, lt);
					matched = true;
					break;
				}
			}

			if (!matched){
				tournaments.add(lt);
			}
		}
	}

	public final void reportJoinError(String cause) {
		ErrorLogger.logException(new TournamentJoinException(cause));
	}

	public void handleOnboardingComplete(){
		// Called on resume while onboardingPending is true. It acts only once the cached config
		// has no onboarding config left. Then it logs the completion, clears onboardingPending and
		// resumes the registration that tryShowOnboarding interrupted, provided the tournament
		// starts more than 10 seconds from now. A start 25 seconds away registers or verifies; a
		// start 8 seconds away does nothing. Free tournaments register directly, and paid ones
		// verify the balance first.
		if(GameConfigManager.INSTANCE.hasConfig(gameName)){
			GameInfo config = GameConfigManager.INSTANCE.getConfig(gameName);
			if(config!=null && config.getOnBoardingConfig() == null){

				HashMap<String, Object> map = new HashMap<>();
				map.put("uid",UserSession2.INSTANCE.getUid());
				map.put("packageName", "in.ludo.supremegold");
				map.put("date",new Date(TimeUtils.now()));
				map.put("gameName", gameName.toString());

				AnalyticsManager.getInstance()
						.forContext(this)
						.pushEvent("EVENT_GAME_ONBOARDING_COMPLETE", map);

				onboardingPending = false;
				if(selectedTournament != null && selectedTournament.getStartTime() - TimeUtils.now() > 10000L) {
					if (selectedTournament.getEntryFee().intValue() == 0) {
						registerTournament(selectedTournament);
					} else {
						verifyTournament(selectedTournament.getEntryFee(), selectedTournament.getLtid());
					}
				}
			}
		}
	}

	public final void updateDailyChallengeStatus(Resource<DailyChallenge> resource){
		// Observer of ChallengeManager.dailyChallenges, attached in bindHeaderViews when daily
		// challenges are enabled. A resource that is not a success clears the icon.
		final DailyChallenge dc = resource instanceof Resource.Success
				?
				((Resource.Success<DailyChallenge>)resource).getData() : null;
		if (dc != null){
			ChallengeState status = dc.getStatus();
			switch(status){
				// Joined and not joined both show the animated live GIF, and completed shows the
				// claim image; memory and disk caching are off for both. Claimed, not started and
				// ended clear the icon.
				case NOT_JOINED:
				case JOINED:
					Glide.with(this)
							.asGif()
							.load(R.drawable.challenge_live_now)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(dailyChallengeStatusIcon);
					break;
				case COMPLETED:
					Glide.with(this)
							.load(R.drawable.challenge_claim_reward)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(dailyChallengeStatusIcon);
					break;
				case CLAIMED:
				case NOT_STARTED:
				case ENDED:
					dailyChallengeStatusIcon.setImageDrawable(null);
					break;
				default:
					break;
			}
		}else{
			dailyChallengeStatusIcon.setImageDrawable(null);
		}
	}

	public final void updateMttRegistrations(ArrayList<MttRegistrationCount> regList) {
		// Raises each MTT's count to the pushed value and never lowers it: with 12 shown and 10
		// pushed, 12 stays. Ids that are not in mttTournaments are ignored, and the whole list is
		// redrawn once after all updates.
		for (MttRegistrationCount reg : regList){
			for (MttTournament tournament : mttTournaments){
				if (Objects.equals(reg.getMttid(), tournament.getMttid())){
					if (reg.getNumRegistrations() > tournament.getNumRegistrations().intValue()){
						tournament.setNumRegistrations(reg.getNumRegistrations());
					}
					break;
				}
			}
		}

		tournamentAdapter.notifyDataSetChanged();
	}

	@Override
	public void openDeposit() {
		Intent i = new Intent(this, DepositActivity.class);
		i.putExtra("initiated_from", "tournament_lobby");
		openActivityForResult(i, DEPOSIT_REQUEST_CODE);
	}

	/**
	 * Reads the game name passed in the intent and loads its config.
	 */
	public void readGameName(Intent intent) {
		// An unknown or null name is logged, and the previous gameName is kept. With a name, a
		// cached config is taken if present; otherwise loading starts and gameConfig stays as it
		// was. Message 1073 and onResume call this with null to pick up a config that has become
		// available since.
		if(intent != null && intent.hasExtra("gameName")){
			final String gameName = intent.getStringExtra("gameName");
			try {
				this.gameName = Constants.GAME_NAME.valueOf(gameName);
			}catch (NullPointerException | IllegalArgumentException e){
				ErrorLogger.logException(e);
			}
		}
		if(this.gameName!=null){
			if (GameConfigManager.INSTANCE.hasConfig(this.gameName)){
				gameConfig = GameConfigManager.INSTANCE.getConfig(this.gameName);
			}else{
				GameConfigManager.INSTANCE.loadConfig(this.gameName);
			}
		}
	}

	/**
	 * Empty hook, called at the end of loadUserData and on every resume; it does nothing here.
	 */
	public void onUserDataUpdated() {

	}

	/**
	 * Gets the tournaments and the MTT tournaments from the server and merges them into the lists.
	 */
	public final void loadTournaments()
	{
		try {
			JSONObject tObj = new JSONObject();
			// The window runs from 2 minutes ago (120000 ms) to 12 hours ahead, so tournaments
			// that started in the last two minutes still come back. Each request asks for at most
			// 200.
			tObj.put("minTime", TimeUtils.now() - 120000L);
			tObj.put("maxTime", TimeUtils.now() + 43200000L); //12 hours
			tObj.put("limit", 200);

			// The current filter codes go as a JSON array; an empty array applies no filter.
			tObj.put("filterCodes",new JSONArray(appliedFilterCodes.toArray()));
			tObj.put("gameName", gameName.toString());

			// The spinner appears only on the first load or after a filter change, so periodic
			// reloads of a non-empty list stay silent.
			if(tournaments.size()==0) {
				showProgress(getResources().getString(R.string.loading));
			}else if(filtersChanged){
				showProgress(getString(R.string.applying_filters));
			}

			DisposableSingleObserver<Pair<TournamentsResponse.Data, MttListResponse.Data>> observer =
					new DisposableSingleObserver<Pair<TournamentsResponse.Data, MttListResponse.Data>>(){

						@Override
						public void onSuccess(Pair<TournamentsResponse.Data, MttListResponse.Data> dt) {
							hideProgress();

							//check for empty tournamentList and text
							if(dt.first.getTournamentList().size()==0 && appliedFilterCodes.size()>0 && dt.first.getNoResultText()!=null && dt.second.getTournamentList().size()==0) {
								if(!dt.first.getNoResultText().isEmpty()) {
									noFiltersResultText.setText(dt.first.getNoResultText());
								}
								noFiltersResultLayout.setVisibility(View.VISIBLE);
							}else{
								noFiltersResultLayout.setVisibility(View.GONE);
							}

							// The lists were already merged in the zip combiner, so this only
							// rebuilds displayItems.
							populateTournaments();

							// A limit dialog appears when the daily limit is hit, or when the
							// lifetime limit is hit and is not bypassed on this device, unless one
							// is already showing. Its second argument is true in the daily case or
							// when the lifetime limit is not exceeded: daily true gives true, and
							// daily false with lifetime true gives false.
							if((dt.first.isDailyLimitExceeded() || (dt.first.isLifetimeLimitExceeded() && !DeviceUtils.isLimitBypassed(ActivityTournamentLobby.this)))
									&& (limitDialog == null || !limitDialog.isShowing())){
								limitDialog = new LimitDialog(ActivityTournamentLobby.this,dt.first.isDailyLimitExceeded() || !dt.first.isLifetimeLimitExceeded(),dt.first.isBlocking(),dt.first.getLimitDescription());
								limitDialog.showDialog();
							}
						}

						@Override
						public void onError(Throwable error) {
							hideProgress();
						}
					};

			// Both responses come to the main thread, where the combiner merges them into the lists
			// before the pair is delivered. onError only hides the progress, so the lists stay as
			// they were.
			Single.zip(
					RequestFactory.fetchTournaments(tObj).observeOn(AndroidSchedulers.mainThread()),
					RequestFactory.fetchMttTournaments(tObj, appConfig).observeOn(AndroidSchedulers.mainThread()),
					(r,r2) -> {
						TournamentsResponse.Data data =
								ChallengeManager.gson.fromJson(
										r.toString(),
										TournamentsResponse.Data.class
								);

						MttListResponse.Data data2 =
								ChallengeManager.gson.fromJson(
										r2.toString(),
										MttListResponse.Data.class
								);
						// A token of 0 turns off load-more; other values leave hasMore untouched.
						nextToken = data.getNextToken();
						if(nextToken.longValue() == 0L)
							tournamentAdapter.hasMore = false;
						// Cleared here so the next periodic reload shows no "applying filters"
						// spinner.
						filtersChanged = false;
						mergeTournaments(data.getTournamentList());
						mergeMttTournaments(data2.getTournamentList());
						// A null CG list keeps the previous CG tournaments.
						if(data.getCgTournamentList()!=null)
							cgTournaments = data.getCgTournamentList();

						return new Pair<>(data, data2);
					}
			)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(observer);
			// The observer joins disposables, so onDestroy discards a reply that arrives after the
			// screen has ended.
			disposables.add(observer);
		} catch (Exception e) {ErrorLogger.logException(e);
		}

	}

	public final void restoreSelectedFilters(boolean select){
		// With select true, first replaces appliedFilterCodes with the config's defaultSelected,
		// which needs gameConfig and its filters to be non-null. It then marks every chip whose
		// code is in appliedFilterCodes. It only ever sets flags to true, so callers clear the
		// chips first.
		if (select){
			appliedFilterCodes.clear();
			appliedFilterCodes.addAll(gameConfig.getTournamentFilters().defaultSelected);
		}
		for (QuickFilter qf : quickFilters){
			for (String s : appliedFilterCodes){
				if (qf.code.equals(s)){
					qf.setSelected(true);
					break;
				}
			}
		}
	}

	public final boolean tryShowOnboarding(InvokeOnBoarding invokedFrom) {
		// Starts the game's onboarding flow when the cached config has a flow and its invokeFrom
		// equals this trigger's enum name. The flow starts 200 ms later on the handler, with the
		// activity's extras. The method returns true at once, so a click handler can stop while
		// selectedTournament keeps the tournament.
		if (GameConfigManager.INSTANCE.hasConfig(gameName)){
			GameInfo config = GameConfigManager.INSTANCE.getConfig(gameName);
			if(config != null && config.getOnBoardingConfig() != null && config.getInvokeFrom() != null && config.getInvokeFrom().equals(invokedFrom.toString()) && handler!=null){
				final OnboardingFlow onBoardingConfig = config.getOnBoardingConfig();

				handler.postDelayed(() -> {

					onBoardingConfig.setGameOnBoarding(true);
					onBoardingConfig.setGameName(gameName);
					onBoardingConfig.navigateToStep(ActivityTournamentLobby.this, onBoardingConfig.getStart(), getIntent().getExtras(), null);
					// onboardingPending makes the next onResume call handleOnboardingComplete;
					// lobbyOnboardingShown keeps onResume from firing LOBBY_OPEN again.
					onboardingPending = true;
					if(invokedFrom.equals(InvokeOnBoarding.LOBBY_OPEN)){
						lobbyOnboardingShown = true;
					}

				}, 200L);
				return true;
			}
		}
		return false;
	}

	public final void updateTournamentRegistrations(ArrayList<RegistrationCount> regList) {

		for (RegistrationCount reg : regList){
			for (Tournament tournament : tournaments){
				if (reg.getLtid().equals(tournament.getLtid())){
					if (reg.getNumRegistrations().intValue() > tournament.getNumRegistrations().intValue()){
						tournament.setNumRegistrations(reg.getNumRegistrations());
					}
					break;
				}
			}
		}

		tournamentAdapter.notifyDataSetChanged();
	}

	public final boolean isCurrentTournament(Long id) {
		// True only when the current game session's tournamentId equals id; a null id, state,
		// session or session id gives false. joinTournament skips opening the game screen when
		// this is true.
		if (id != null && appState != null) {
			GameSession session = appState.session;
			if (session != null && session.tournamentId != null) {
				return session.tournamentId.equals(id);
			}
		}
		return false;
	}

	public void verifyMttTournament(int bootValue, long mttid) {
		// Sends VERIFY_MT_TOURNAMENT with the boot value and mttid, and passes the same object to
		// NudgeTracker for VERIFY_TOURNAMENT. handleMessage treats code 2793 as the MTT form of
		// the balance reply.
		JSONObject obj = new JSONObject();
		try {
			obj.put("bootValue", bootValue);
			obj.put("mttid", mttid);
			obj.put("gameName", gameName.toString());
			obj.put("screenName", NudgePlace.VERIFY_TOURNAMENT.name());
			NudgeTracker.track(NudgePlace.VERIFY_TOURNAMENT, obj);
			showProgress(getString(R.string.loading));
			AnalyticsLogger.send(obj, "VERIFY_MT_TOURNAMENT");
		} catch (JSONException e) {
			ErrorLogger.logException(e);
		}
	}

	public final void registerMtt(MttTournament tournament) {
		// Without a cached game config, registration is refused, a toast is shown and the screen
		// exits. Otherwise it sends REGISTER_MT_TOURNAMENT under a registering spinner;
		// handleMessage reads an MTT registration result under 2792.
		if (!GameConfigManager.INSTANCE.hasConfig(gameName)) {
			ErrorLogger.logException(new Exception("Config Not available while MTT registration for" + gameName.name()));
			Toast.makeText(this, "Game Config not available while MTT tournament registration", Toast.LENGTH_SHORT).show();
			exitScreen();
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("mttid", tournament.getMttid());
			obj.put("gameName", gameName.toString());
			showProgress(getResources().getString(R.string.registering));
			AnalyticsLogger.send(obj, "REGISTER_MT_TOURNAMENT");
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public void verifyTournament(int bootValue, long ltid) {
		JSONObject obj = new JSONObject();
		try {
			// isCG follows selectedTournament rather than ltid, so callers must set
			// selectedTournament before calling.
			if (selectedTournament instanceof CgTournament) {
				obj.put("isCG", true);
			}
			obj.put("bootValue", bootValue);
			obj.put("ltid", ltid);
			obj.put("gameName", gameName.toString());
			obj.put("screenName", NudgePlace.VERIFY_TOURNAMENT.name());
			NudgeTracker.track(NudgePlace.VERIFY_TOURNAMENT, obj);
			showProgress(getString(R.string.loading));
			AnalyticsLogger.send(obj, "VERIFY_TOURNAMENT");
		} catch (JSONException e) {
			ErrorLogger.logException(e);
		}
	}

	public final void registerTournament(Tournament tournament) {
		// Same config guard as registerMtt. Tournaments of type "CG" use REGISTER_CG_TOURNAMENT
		// and others use REGISTER_TOURNAMENT; handleMessage treats 2805 as the CG form of the
		// registration result.
		if (!GameConfigManager.INSTANCE.hasConfig(gameName)) {
			ErrorLogger.logException(new Exception("Config Not available while registration for" + gameName.name()));
			Toast.makeText(this, "Game Config not available while tournament registration", Toast.LENGTH_SHORT).show();
			exitScreen();
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("ltid", tournament.getLtid());
			showProgress(getResources().getString(R.string.registering));
			obj.put("gameName", gameName.toString());
			AnalyticsLogger.send(obj, tournament.getTournamentType().equals("CG") ? "REGISTER_CG_TOURNAMENT" : "REGISTER_TOURNAMENT");
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onWalletUpdated() {
		// Uses the same actual + added + bonus sum as loadUserData, and does nothing until the
		// wallet view is bound.
		ZupeeApplication zupeeApp = (ZupeeApplication) getApplicationContext();
		AnalyticsConfig aConfig = zupeeApp.sessionManager;
		if (aConfig != null && walletBalanceView != null) {
			walletBalanceView.setText(DeviceUtils.formatCoins(aConfig.getUserDetail().getActualCoins()
					+ zupeeApp.sessionManager.getUserDetail().getAddedCoins()
					+ zupeeApp.sessionManager.getUserDetail().getBonusCoins(), DeviceUtils.isTablet(this)));
		}
	}

	@Override
	public void finish() {
		// After super.finish, removes every pending handler post, such as connecting timeouts and
		// delayed onboarding, and stops the reload timer. Errors are logged.
		super.finish();
		try {
			if(handler!=null) {
				handler.removeCallbacksAndMessages(null);
			}

			scheduleRefresh(false);
		}catch (Exception e){
			ErrorLogger.logException(e);
		}
	}

	public final void setupTournamentList() {
		// Builds the list with an adapter over displayItems, then binds the filter icon and dot
		// and calls setupFilters, which needs both. It runs in onCreate after readGameName, so the
		// adapter gets the resolved game name. hasMore starts false.
		try {
			tournamentRecycler = (RecyclerView) findViewById(R.id.recycler_view);
			layoutManager = new CustomLayoutManager(getApplicationContext());
			tournamentRecycler.setHasFixedSize(true);
			tournamentRecycler.setLayoutManager(layoutManager);
			tournamentRecycler.setItemAnimator(new FadeItemAnimator());
			TournamentAdapter adapter = new TournamentAdapter(this, displayItems, new TournamentAdapter.Callback() {
				@Override
				public void onRefresh() {
					// Rebuilds the display from the lists without a network call.
					populateTournaments();
				}

				@Override
				public void onReload() {
					// Triggers a full server reload.
					loadTournaments();
				}

				@Override
				public void onTournamentClicked(Tournament tournament) {
					if (appConfig != null && appConfig.checkForADB && DeviceUtils.isAdbEnabled(ActivityTournamentLobby.this)) {
						showUsbDebuggingDialog();
						return;
					}
					SoundPlayer.playClick();
					if (tryShowOnboarding(InvokeOnBoarding.REGISTER)) {
						selectedTournament = tournament;
						return;
					}
					if (tournament.getRegistrationStatus().isEmpty()) {
						selectedTournament = tournament;
						if (tournament.getEntryFee().intValue() == 0) {
							registerTournament(tournament);
						} else {
							verifyTournament(tournament.getEntryFee(), tournament.getLtid());
						}
					} else if (tournament.isJoinable() && tournament.getTournamentType().equals("CG")) {
						try {
							// The cast expects CG entries to be CgTournament objects; a failure is
							// logged as a CGPException.
							CgTournament cgTournament = (CgTournament) tournament;
							rejoinCgTournament(tournament, cgTournament.getCgrid(), true);
						} catch (Exception e) {
							ErrorLogger.logException(new CGPException(e.getMessage()));
						}
					} else if (tournament.isJoinable()) {
						joinTournament(tournament.getLtid(), -1L, 0, gameName.toString(), true);
					} else {
						reportJoinError("isJoinable: false");
					}
				}

				@Override
				public void onMttClicked(MttTournament tournament) {
					showMttDetails(tournament.getMttid());
				}

				@Override
				public void onPrizePoolClicked(Map<String, Map<String, Float>> prizePot, int players, int entryFee, String description) {
					// Opens the prize breakdown for the tapped row, with the player count passed
					// as text.
					SoundPlayer.playClick();
					new PrizeDistributionDialog(ActivityTournamentLobby.this, prizePot, String.valueOf(players), entryFee, description).showDialog();
				}
			});
			tournamentAdapter = adapter;
			adapter.hasMore = false;
			adapter.setGameName(gameName);
			tournamentRecycler.setAdapter(tournamentAdapter);
			filterIcon = (ImageView) findViewById(R.id.filter_icon);
			selectedDot = (ImageView) findViewById(R.id.selected_dot);
			setupFilters();
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	public final void bindHeaderViews() {
		// Binds the header, navigation, banner, referral and no-results views and applies
		// appConfig labels and toggles, so appConfig must already be set. loadUserData runs after
		// walletBalanceView is bound, because it writes the balance there. Launch extras are
		// consumed here as well: showRefundDialog, dcid, the bonus and Filter.
		backButton = (Button) findViewById(R.id.backBtn);
		headerGameLogo = (ImageView) findViewById(R.id.headerGameLogo);
		headerGameText = (TextView) findViewById(R.id.headerGameText);
		findViewById(R.id.button_nav_bar).setVisibility(View.GONE);
		findViewById(R.id.userProfileIv).setVisibility(View.GONE);
		userNameText = (TextView) findViewById(R.id.tvUserName);
		walletBalanceView = (WalletTextView) findViewById(R.id.walletBalanceTv);
		howToPlayIcon = (ImageView) findViewById(R.id.ivHowToPlay);
		notificationIcon = (ImageView) findViewById(R.id.ivNotification);
		notificationIcon.setVisibility(View.GONE);
		dailyChallengeStatusIcon = (ImageView) findViewById(R.id.dailyChallengeStatus);
		notificationCount = (TextView) findViewById(R.id.tvNotificationCount);
		homeButton = (ImageButton) findViewById(R.id.homeBtn);
		dailyChallengeButton = (ImageButton) findViewById(R.id.dailyChallengeBtn);
		referEarnButton = (ImageButton) findViewById(R.id.referEarnBtn);
		homeTitle = (TextView) findViewById(R.id.homeTitle);
		challengeTitle = (TextView) findViewById(R.id.challengeTitle);
		referEarnTitle = (TextView) findViewById(R.id.referEarnTitle);
		challengeGroup = (Group) findViewById(R.id.challengeGroup);
		referEarnGroup = (Group) findViewById(R.id.referEarnGroup);
		bannersRecycler = (RecyclerView) findViewById(R.id.bannersRv);
		appBar = (AppBarLayout) findViewById(R.id.appbar);
		referralCardsCompleted = (ConstraintLayout) findViewById(R.id.referralCardsCompleted);
		headingText = (TextView) findViewById(R.id.headingTxt);
		subHeadingText = (TextView) findViewById(R.id.subHeadingTxt);
		referralFooterText = (TextView) findViewById(R.id.referralFooterTxt);
		referralCtaText = (TextView) findViewById(R.id.referralCtaTxt);
		trophyImage = (ImageView) findViewById(R.id.trophyImage);
		notificationIcon.setOnClickListener(this);
		howToPlayIcon.setOnClickListener(this);
		walletBalanceView.setRightDrawableClickListener(view -> {
			SoundPlayer.playClick();
			Intent intent = new Intent(this, DepositActivity.class);
			intent.putExtra("initiated_from", gameName == null ? "tournament_lobby" : "tournament_lobby_" + gameName.toString());
			openActivityForResult(intent, DEPOSIT_REQUEST_CODE);
			return Unit.INSTANCE;
		});
		walletBalanceView.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		dailyChallengeButton.setOnClickListener(this);
		referEarnButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		// A game missing from the live games keeps the default header text and is logged; the logo
		// is set in both cases.
		if (ChallengeManager.liveGames.isGameAvailable(gameName)) {
			headerGameText.setText(ChallengeManager.liveGames.getLiveGame(gameName).getTitle());
		} else {
			ErrorLogger.logException(new Exception("Unable to find liveGame for Tournament lobby"));
		}
		headerGameLogo.setImageResource(GameRouter.logoFor(gameName));
		// Tablets keep the wallet view's space but hide it.
		if (DeviceUtils.isTablet(this)) {
			walletBalanceView.setVisibility(View.INVISIBLE);
		} else {
			walletBalanceView.setVisibility(View.VISIBLE);
		}
		String homeButtonTitle = appConfig.homeButtonTitle;
		if (homeButtonTitle != null) {
			homeTitle.setText(homeButtonTitle);
		}
		String challengesButtonTitle = appConfig.challengesButtonTitle;
		if (challengesButtonTitle != null) {
			challengeTitle.setText(challengesButtonTitle);
		}
		String referAndEarnButtonTitle = appConfig.referAndEarnButtonTitle;
		if (referAndEarnButtonTitle != null) {
			referEarnTitle.setText(referAndEarnButtonTitle);
		}
		// The daily challenges observer is attached only when the feature is enabled, and it is
		// tied to this activity's lifecycle.
		if (appConfig.isDailyChallengeEnabled) {
			challengeGroup.setVisibility(View.VISIBLE);
			ChallengeManager.dailyChallenges.observe(this, this::updateDailyChallengeStatus);
		} else {
			challengeGroup.setVisibility(View.GONE);
		}
		if (appConfig.isReferNavigationIconEnabled) {
			referEarnGroup.setVisibility(View.VISIBLE);
		} else {
			referEarnGroup.setVisibility(View.GONE);
		}
		noFiltersResultLayout = (RelativeLayout) findViewById(R.id.no_filters_result_layout);
		noFiltersResultHeader = (TextView) findViewById(R.id.tv_no_filters_result_header);
		noFiltersResultText = (TextView) findViewById(R.id.tv_no_filters_result);
		resetFilterButton = (Button) findViewById(R.id.btnResetFilter);
		resetFilterButton.setOnClickListener(this);
		closeYoutubeButton = (ImageView) findViewById(R.id.close_youtube_btn);
		closeYoutubeButton.setOnClickListener(view -> closeVideoPlayer());
		youtubePlayerContainer = (FrameLayout) findViewById(R.id.youtubePlayerContainer);
		Startup.init();
		loadUserData();
		referralLayout = (ConstraintLayout) findViewById(R.id.referral_layout);
		referralTitle = (TextView) findViewById(R.id.referralTitle);
		referralSubtitle = (TextView) findViewById(R.id.referralSubtitle);
		referralClaimButton = (TextView) findViewById(R.id.referral_claim_btn);
		referralCloseButton = (ImageView) findViewById(R.id.referral_close_btn);
		mttDetailsContainer = (FrameLayout) findViewById(R.id.mttTournamentDetailsContainer);
		referralSingleCard = ReferralSingleCard.bind(findViewById(R.id.referralSingleCard));
		updateHowToPlayIcon();

		if (getIntent().hasExtra("showRefundDialog")) {
			final String msg = getIntent().getStringExtra("msg");
			RefundDialog dialog = new RefundDialog(this);
			// An absent or empty msg extra falls back to the config's noTableFoundMsg.
			dialog.setMessage((msg == null || msg.isEmpty()) ? appConfig.noTableFoundMsg : msg);
			dialog.showDialog();
		}

		if (getIntent().hasExtra("dcid")) {

			final String dcid = getIntent().getStringExtra("dcid");
			Resource<DailyChallenge> resource = ChallengeManager.dailyChallenges.current();
			final DailyChallenge dc = resource instanceof Resource.Success
					?
					((Resource.Success<DailyChallenge>)resource).getData()
					:
					null;
			// The claim dialog needs a successful current challenge with reward info; its action
			// is claimChallengeReward. The dcid and uid are then saved through saveChallengeClaim,
			// and a JSONException is only printed.
			if ((dc != null) && dc.getRewardInfo() != null){
				new ClaimRewardDialog(this, dc.getRewardInfo(), this::claimChallengeReward).showDialog();
				JSONObject obj = new JSONObject();
				try {
					obj.put("dcid", dcid);
					obj.put("uid", UserSession2.INSTANCE.getUid());
				}catch (JSONException e){
					e.printStackTrace();
				}

				UserSession2.INSTANCE.saveChallengeClaim(obj.toString());
			}
		}

		// Asks for confirmation before cancelling the referral, and does nothing without a user
		// detail. Confirming stores the cancellation that showReferralBanner checks and hides the
		// strip. Click, confirm and cancel each log their own event, and an empty cancel title
		// falls back to cancel_code_message.
		referralCloseButton.setOnClickListener(view -> {
			SoundPlayer.playClick();
			AnalyticsConfig aConfig = ((ZupeeApplication) getApplication()).sessionManager;
			AnalyticsConfig.UserDetail userDetail;
			if (aConfig != null) {
				userDetail = aConfig.getUserDetail();
			} else {
				userDetail = null;
			}
			if (userDetail == null) {
				return;
			}
			String title = null;
			try {
				title = userDetail.getReferralResponse().getCancelReferralInfo().getTitle();
			} catch (NullPointerException exception) {
			}
			ConfirmationBottomSheet sheet = ConfirmationBottomSheet.newInstance(title == null || title.isEmpty() ? getString(R.string.cancel_code_message) : title);
			sheet.setOnConfirm(() -> {
				UserSession2.INSTANCE.setReferralCancelled(true);
				referralLayout.setVisibility(View.GONE);
				HashMap<String, Object> map = new HashMap<>();
				map.put("uid", UserSession2.INSTANCE.getUid());
				map.put("packageName", "in.ludo.supremegold");
				map.put("date", new Date(TimeUtils.now()));
				map.put("screenName", "tournament_lobby");
				AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_CONFIRM_REMOVE_REFERRAL", map);
				return null;
			});
			sheet.setOnCancel(() -> {
				HashMap<String, Object> map = new HashMap<>();
				map.put("uid", UserSession2.INSTANCE.getUid());
				map.put("packageName", "in.ludo.supremegold");
				map.put("date", new Date(TimeUtils.now()));
				map.put("screenName", "tournament_lobby");
				AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_CANCEL_REMOVE_REFERRAL", map);
				return null;
			});
			try {
				sheet.show(getSupportFragmentManager(), "ConfirmationBottomSheet");
			} catch (Exception e) {
				ErrorLogger.logException(e);
			}
			HashMap<String, Object> map = new HashMap<>();
			map.put("uid", UserSession2.INSTANCE.getUid());
			map.put("packageName", "in.ludo.supremegold");
			map.put("date", new Date(TimeUtils.now()));
			map.put("screenName", "tournament_lobby");
			AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_CLICK_REMOVE_REFERRAL", map);
		});

		// Opens the deposit screen under DEPOSIT_REQUEST_CODE and logs the claim click; a
		// successful referral result is then handled in onActivityResult.
		referralClaimButton.setOnClickListener(view -> {
			SoundPlayer.playClick();
			Intent i = new Intent(this, DepositActivity.class);
			i.putExtra("initiated_from", gameName == null ? "tournament_lobby" : "tournament_lobby_" + gameName.toString());
			openActivityForResult(i, DEPOSIT_REQUEST_CODE);

			HashMap<String, Object> map = new HashMap<>();
			map.put("uid", UserSession2.INSTANCE.getUid());
			map.put("packageName", "in.ludo.supremegold");
			map.put("date", new Date(TimeUtils.now()));
			map.put("screenName", "tournament_lobby");

			AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_CLICK_CLAIM_REFERRAL", map);
		});

		showBonusDialog(getIntent());
		applyFilterFromIntent(getIntent());
		// Time-based mode hides the home button and its title.
		if (ChallengeManager.isTimeBased) {
			homeButton.setVisibility(View.GONE);
			homeTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMttRegisterClicked(MttTournament tournament) {
		SoundPlayer.playClick();
		if (tournament.getRegistrationStatus().isEmpty() && tournament.getEntryFee() != null) {

			selectedMtt = tournament;
			if (tournament.getEntryFee().intValue() == 0)
				registerMtt(tournament);
			else {
				verifyMttTournament(tournament.getEntryFee(),tournament.getMttid());
			}
		} else if (tournament.isJoinable()) {
			joinTournament(-1L,tournament.getMttid(),0,gameName.toString(),true);
		} else {
			reportJoinError( "isJoinable: false");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles only deposit results that carry data. Success with a referral applied
		// reprocesses the returned intent. Success with balanceData present verifies the same
		// tournament again using balanceData's boot value; the isMttTournament extra, set when the
		// deposit was opened, chooses selectedMtt or selectedTournament. A failed transaction
		// shows the payment-failed dialog, and any other combination does nothing.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == DEPOSIT_REQUEST_CODE && intent != null) {
			boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
			boolean isReferralApplied = intent.getBooleanExtra("isReferralApplied", false);
			boolean isTransactionSuccessful = intent.getBooleanExtra("isTransactionSuccessful", false);
			if (isSuccess && isReferralApplied) {
				handleIntentData(intent);
			} else if (isSuccess && balanceData != null) {
				if (intent.getBooleanExtra("isMttTournament", false)) {
					verifyMttTournament(balanceData.getBootvalueInRupees(), selectedMtt.getMttid());
				} else {
					verifyTournament(balanceData.getBootvalueInRupees(), selectedTournament.getLtid());
				}
			} else if (!isTransactionSuccessful) {
				showMessageDialog(getResources().getString(R.string.payment_failed),
						getResources().getString(R.string.error_registering));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back works in priority order. A playing video is closed first, and nothing else happens
		// even when its fragment is missing. Next, an open MTT details fragment is removed.
		// Otherwise time-based mode returns home and the normal mode finishes with a slide-out.
		// The details container is hidden on both non-video paths.
		if(videoPlaying){
			if(getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment")!=null){
				closeVideoPlayer();
			}
		} else {
			mttDetailsContainer.setVisibility(View.GONE);
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("MttTournamentDetailsFragment");
			if(fragment!=null){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(fragment);
				transaction.commit();

			}else {
				if(ChallengeManager.isTimeBased){
					returnToHome();
					return;
				}
				finish();
				overridePendingTransition(0, android.R.anim.slide_out_right);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		String source = "tournament_lobby";
		switch (id) {
			// Back and home share one action: open the Dashboard with CLEAR_TOP.
			case R.id.backBtn:
			case R.id.homeBtn: {
				SoundPlayer.playClick();
				Intent intent = new Intent(this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openActivity(intent, true);
				break;
			}
			case R.id.btnResetFilter:
				SoundPlayer.playClick();
				resetFilters();
				break;
			case R.id.btn_setting:
				SoundPlayer.playClick();
				openActivity(new Intent(this, Activity_Dashboard_Setting.class).putExtra("initiated_from", "tournament_lobby"), false);
				break;
			case R.id.dailyChallengeBtn: {
				HashMap<String, Object> map = new HashMap<>();
				map.put("uid", UserSession2.INSTANCE.getUid());
				map.put("packageName", "in.ludo.supremegold");
				map.put("date", new Date(TimeUtils.now()));
				map.put("initiated_from", "tournament_lobby");
				AnalyticsManager.getInstance().forContext(ZupeeApplication.getAppContext()).pushEvent("EVENT_CLICK_LIVE_CHALLENGE", map);
				SoundPlayer.playClick();
				openActivity(new Intent(this, DailyChallengeActivity.class).putExtra("fromLobby", true), false);
				break;
			}
			case R.id.filter_icon:
				SoundPlayer.playClick();
				showFilterSheet();
				break;
			case R.id.ivHowToPlay: {
				SoundPlayer.playClick();
				Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
				intent.putExtra("gameName", gameName.name());
				intent.putExtra("isTimeBasedLudo", true);
				openActivity(intent, false);
				break;
			}
			// Notifications and profile requests need the network and a session user.
			// handleMessage opens the notifications screen under 1054 and the profile under 1004.
			case R.id.ivNotification:
				SoundPlayer.playClick();
				if (ZupeeApplication.isNetworkAvailable()) {
					if (appState.sessionData.getUser() != null && appState.sessionData.getUser().length() > 0) {
						showProgress(getResources().getString(R.string.please_wait));
						AnalyticsLogger.send(new JSONObject(), "NRD");
					}
				} else {
					showMessageDialog(getResources().getString(R.string.internet_required),
							getResources().getString(R.string.internet_required_title));
				}
				break;
			case R.id.referEarnBtn: {
				SoundPlayer.playClick();
				Intent intent = new Intent(this, ActivityReferral.class);
				intent.putExtra("initiated_from", "tournament_lobby_cta");
				openActivity(intent, false);
				break;
			}
			// The profile view is hidden in bindHeaderViews, but this click path still handles it.
			case R.id.userProfileIv:
				SoundPlayer.playClick();
				if (ZupeeApplication.isNetworkAvailable()) {
					SessionData sessionData = appState.sessionData;
					if (sessionData != null && sessionData.getUser() != null && appState.sessionData.getUser().length() > 0) {
						JSONObject obj = new JSONObject();
						try {
							obj.put("uidForProfile", UserSession2.INSTANCE.getUid());
						} catch (JSONException e) {
							ErrorLogger.logException(e);
						}
						showProgress(getResources().getString(R.string.please_wait));
						AnalyticsLogger.send(obj, "MP");
					}
				} else {
					showMessageDialog(getResources().getString(R.string.internet_required),
							getResources().getString(R.string.internet_required_title));
				}
				break;
			// Unlike notifications and profile, a wallet tap while offline does nothing silently.
			case R.id.walletBalanceTv:
				SoundPlayer.playClick();
				if (ZupeeApplication.isNetworkAvailable()) {
					SessionData sessionData = appState.sessionData;
					if (sessionData != null && sessionData.getUser() != null && appState.sessionData.getUser().length() > 0) {
						Intent intent = new Intent(this, WalletActivity.class);
						intent.putExtra("initiated_from", gameName != null ? "tournament_lobby_" + gameName.toString() : source);
						openActivity(intent, false);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A lost session is detected first: without a socket, its user session or a token, the
		// method logs, opens login with PLAY_ONLINE as the return screen, and returns before any
		// view setup. onResume then also returns early on processDeath.
		super.onCreate(savedInstanceState);

		// Time-based mode unlocks the session here, and onDestroy locks it again.
		if (ChallengeManager.isTimeBased) {
			SessionLock.INSTANCE.setLocked(false);
		}

		SocketClient socket = appState.socket;
		UserSession userSession;
		processDeath = socket == null || (userSession = socket.userSession) == null || userSession.getToken() == null;

		if(processDeath){
			ErrorLogger.logException(new Exception("Process Death happened"));
			Bundle bundle = new Bundle();
			bundle.putString("screenName", GenericCTAHandler.ScreenNames.PLAY_ONLINE.name());
			DeviceUtils.openLoginScreen(this,bundle);
			return;
		}

		// The network service is bound only in time-based mode. onDestroy unbinds what was bound,
		// whether or not the service is connected.
		if(networkService == null && ChallengeManager.isTimeBased) {
			bindService(new Intent(this, NetworkStateService.class), this, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		isSignedIn = UserSession2.INSTANCE.isLoggedIn();

		DebugLog2.log(TAG, "onCreate: "+isSignedIn);

		// Order matters: readGameName fixes gameName and gameConfig, setupTournamentList then uses
		// them for the adapter and filters, and bindHeaderViews uses them for the header title and
		// logo.
		readGameName(getIntent());

		setupTournamentList();

		bindHeaderViews();

		handleIntentData(getIntent());

		// With KYC nudges enabled, sends GET_SCREEN_NUDGE for TOURNAMENT_LOBBY under a spinner;
		// handleMessage shows a nudge from a reply under 2806.
		if (appConfig != null && appConfig.kycNudgesEnabled) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("screenName", NudgePlace.TOURNAMENT_LOBBY.name());
				NudgeTracker.track(NudgePlace.TOURNAMENT_LOBBY, obj);
			} catch (JSONException e) {
				// the request is still sent without the screen name
			}
			showProgress(getString(R.string.please_wait));
			AnalyticsLogger.send(obj, "GET_SCREEN_NUDGE");
		}
	}

	@Override
	public void onDestroy() {
		// Unbinds only what onCreate bound, disposes pending loads and banner fetches, locks the
		// session again in time-based mode, and removes this lobby from LobbyRegistry.
		if(serviceBound) {
			serviceBound = false;
			unbindService(this);
		}
		if (disposables != null && !disposables.isDisposed()) {
			disposables.dispose();
		}
		super.onDestroy();
		if (ChallengeManager.isTimeBased) {
			SessionLock.INSTANCE.setLocked(true);
		}
		LobbyRegistry.get().unregister(lobbyRef);
		ErrorLogger.logMessage("Tournament Lobby destroyed");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching the adapter when the window goes away lets the recycler release its item
		// views.
		if(tournamentAdapter!=null) {
			tournamentRecycler.setAdapter(null);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Repeats launch-extra handling for the new intent: bonus, Filter, intent data, then the
		// game name. readGameName runs last, so the earlier steps still see the previous game
		// name.
		super.onNewIntent(intent);
		showBonusDialog(intent);
		applyFilterFromIntent(intent);
		handleIntentData(intent);
		readGameName(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the 30-second reload while the screen is not visible, then shows an ad through
		// StartAppAd.
		scheduleRefresh(false);
		StartAppAd.showAd(this);

	}

	@Override
	public void onResume() {
		// Does nothing while processDeath is set. Otherwise it syncs time and restarts the reload
		// with an immediate first load. If config exists and lobby onboarding has not been shown,
		// it also refreshes the config, rebuilds the filters and tries LOBBY_OPEN onboarding.
		// After that come the referral strip, completion of pending onboarding and the banner
		// fetch.
		super.onResume();

		if(processDeath){
			return;
		}
		TimeUtils.sync(this, false);
		scheduleRefresh(true);
		LobbyRegistry.get().register(lobbyRef);

		onUserDataUpdated();

		if(GameConfigManager.INSTANCE.hasConfig(gameName) && !lobbyOnboardingShown){
			readGameName(null);
			setupFilters();
			tryShowOnboarding(InvokeOnBoarding.LOBBY_OPEN);
		}
		AnalyticsConfig aConfig = ((ZupeeApplication)getApplicationContext()).sessionManager;
		if(aConfig!=null) {
			showReferralBanner(aConfig.getUserDetail());
		}

		if(onboardingPending){
			handleOnboardingComplete();
		}

		loadBanners();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Keeps the bound service and starts its network callback; onServiceDisconnected drops the
		// reference.
		networkService = ((NetworkStateService.LocalBinder) binder).getService();
		networkService.registerNetworkCallback();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		networkService = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizes the header title so it ends where the how-to-play icon begins, using on-screen x
		// positions: an icon at x=900 and a title at x=200 give a width of 700 px. It runs on each
		// focus gain.
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}

		int[] locHowToPlay = new int[2];
		howToPlayIcon.getLocationOnScreen(locHowToPlay);

		int[] loc = new int[2];
		headerGameText.getLocationOnScreen(loc);

		// Let the header title stretch up to the how-to-play icon
		ViewGroup.LayoutParams layoutParams = headerGameText.getLayoutParams();
		layoutParams.width = locHowToPlay[0] - loc[0];

		headerGameText.setLayoutParams(layoutParams);
		headerGameText.requestLayout();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_tournament_lobby;
	}

	public final void trackFilterEvent(String type, boolean reset) {
		// Joins the codes with " , " except after the last one, so ["A","B"] gives "A , B" and an
		// empty list gives "". state is APPLIED when no filters were tracked before and CHANGED
		// otherwise. The joined string then becomes prevAppliedFilters for the next event.
		HashMap<String, Object> map = new HashMap<>();
		map.put("uid", UserSession2.INSTANCE.getUid());
		map.put("packageName", "in.ludo.supremegold");
		map.put("date", new Date(TimeUtils.now()));
		map.put("t", type);
		map.put("reset", reset);
		map.put("state", prevAppliedFilters.isEmpty() ? "APPLIED" : "CHANGED");
		StringBuilder builder = new StringBuilder();
		int position = 1;
		for (String code : appliedFilterCodes) {
			builder.append(code);
			builder.append(position != appliedFilterCodes.size() ? " , " : "");
			position++;
		}
		map.put("newAppliedFilters", builder.toString());
		map.put("prevAppliedFilters", prevAppliedFilters);
		map.put("gameName", gameName.name());
		AnalyticsManager.getInstance().forContext(this).pushEvent(AnalyticsManager.getInstance().filterAppliedEvent, map);
		prevAppliedFilters = builder.toString();
	}

	/**
	 * Handle responses from the server.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// The inherited handler gets first claim; when it returns true, nothing here runs.
		if (super.handleMessage(msg))
			return true;
		switch (msg.what) {
			// Marks reconnecting. Either reconnecting string in the payload opens the connecting
			// dialog; any other message is shown as progress text.
			case 70: {
				try {
					isReconnecting = true;
					String message = new JSONObject(msg.obj.toString()).optString("message");
					if (!message.equals(getResources().getString(R.string.reconnecting))
							&& !message.equals(getResources().getString(R.string.reconnecting_))) {
						showProgress(message);
					} else {
						showConnectingDialog(true);
					}
				} catch (JSONException e) {
					ErrorLogger.logException(e);
				}
				break;
			}
			// Clears the reconnect state and dismisses the connecting dialog, which also drops its
			// reference.
			case 71: {
				isReconnecting = false;
				hideProgress();
				if (connectingDialog != null && connectingDialog.isShowing()) {
					showConnectingDialog(false);
				}
				break;
			}
			// Opens the profile with the raw reply as data, brought to front if already open, and
			// logs the profile-opened event.
			case 1004: {
				hideProgress();
				Intent intent = new Intent(this, ProfileActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("data", msg.obj.toString());
				openActivity(intent, false);

				HashMap<String, Object> map = new HashMap<>();
				map.put("uid",UserSession2.INSTANCE.getUid());
				map.put("packageName", "in.ludo.supremegold");
				map.put("date",new Date(TimeUtils.now()));
				map.put("initiated_from", "tournament_lobby");

				AnalyticsManager.getInstance().forContext(this).
						pushEvent(AnalyticsManager.getInstance().profileOpenedEvent, map);
				break;
			}
			case 1054: {
				hideProgress();
				Intent intent = new Intent(this, Activity_Notifications.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("data", msg.obj.toString());
				openActivity(intent, false);
				break;
			}
			// Config load result. Success rereads the now-cached config, rebuilds the filters and
			// tries lobby onboarding; failure shows the server error and exits the screen.
			case 1073: {
				try {
					hideProgress();
					if (msg.obj != null) {
						JsonObject result = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
						if (result.get("success").getAsBoolean()) {
							readGameName(null);
							setupFilters();
							tryShowOnboarding(InvokeOnBoarding.LOBBY_OPEN);
						} else {
							ErrorLogger.logException(new Exception("ActivityTournamentLobby - Finishing due to no GameConfigs"));
							Toast.makeText(this, result.get("error").getAsString(), Toast.LENGTH_SHORT).show();
							exitScreen();
						}
					}
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
				break;
			}
			// A tournament list reply without MTTs. It follows the same steps as loadTournaments'
			// success path, except that the no-results check ignores MTTs and only regular
			// tournaments are merged.
			case 2713: {
				try {
					hideProgress();
					if (msg.obj != null) {
						JSONObject dt = new JSONObject(msg.obj.toString());

						if (dt.optBoolean("success")) {

							TournamentsResponse.Data data = ChallengeManager.gson.fromJson(dt.toString(), TournamentsResponse.Data.class);

							nextToken = data.getNextToken();
							if(nextToken.longValue() == 0L)
								tournamentAdapter.hasMore = false;
							filtersChanged = false;
							if(data.getTournamentList().size()==0 && appliedFilterCodes.size()>0 && data.getNoResultText()!=null){
								if(!data.getNoResultText().isEmpty()) {
									noFiltersResultText.setText(data.getNoResultText());
								}
								noFiltersResultLayout.setVisibility(View.VISIBLE);
							}else{
								noFiltersResultLayout.setVisibility(View.GONE);
							}
							if(data.getCgTournamentList()!=null) {
								cgTournaments = data.getCgTournamentList();
							}

							mergeTournaments(data.getTournamentList());
							populateTournaments();

							if((data.isDailyLimitExceeded() || (data.isLifetimeLimitExceeded() && !DeviceUtils.isLimitBypassed(this)))
									&& (limitDialog == null || !limitDialog.isShowing())){
								limitDialog = new LimitDialog(this,data.isDailyLimitExceeded() || !data.isLifetimeLimitExceeded(),data.isBlocking(),data.getLimitDescription());
								limitDialog.showDialog();
							}
						}
					}
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
				break;
			}
			// Live registration counts for regular tournaments; an unset flag or missing data is
			// ignored.
			case 2731:
				try {
					if (msg.obj != null) {

						RegistrationCountResponse rr = ChallengeManager.gson.fromJson(msg.obj.toString(), RegistrationCountResponse.class);
						if (rr.flag && rr.getData() != null) {
							updateTournamentRegistrations(rr.getData());
						}
					}
				} catch (Exception e) { ErrorLogger.logException(e);}
				break;
			// Same as above for MTT counts.
			case 2799:
				try {
					if (msg.obj != null) {

						MttRegistrationCountResponse rr = ChallengeManager.gson.fromJson(msg.obj.toString(), MttRegistrationCountResponse.class);
						if (rr.flag && rr.getData() != null) {
							updateMttRegistrations(rr.getData());
						}
					}
				} catch (Exception e) { ErrorLogger.logException(e);}
				break;
			// Registration result, where 2805 marks a CG tournament. On success the item is marked
			// registered. Regular tournaments get an alarm when asked, and CG ones go straight
			// into the game with the returned cgrid. A Branch event then records either a free
			// registration or credits spent equal to the entry fee.
			case 2714:
			case 2805: {
				hideProgress();
				try {
					boolean isCgTournament = msg.what == 2805;
					JSONObject dt = new JSONObject(msg.obj.toString());
					if (dt.optBoolean("success")) {
						RegisterResponse.Data data = ChallengeManager.gson.fromJson(dt.toString(), RegisterResponse.Data.class);
						if (data != null && data.success){
							markRegistered(data.ltid, -1L, data.numRegistrations, isCgTournament);

							if(data.setAlarm && !isCgTournament){
								scheduleAlarms(data.ltid, -1L);
							}
							if(isCgTournament){
								rejoinCgTournament(selectedTournament,data.cgrid,false);
							}
							if (data.entryFee == 0) {
								BranchEvent event = new BranchEvent("FREE_TOURNAMENT_REGISTRATION");
								event.setCurrency(CurrencyType.INR);
								event.setDescription("Customer registered for a free tournament");
								event.setShipping(0.0);
								event.setTax(0.0);
								event.setRevenue(0.0);
								event.logEvent(this);
							} else {
								BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.SPEND_CREDITS);
								event.setCurrency(CurrencyType.INR);
								event.setDescription("Customer paid for a tournament");
								event.setShipping(0.0);
								event.setTax(0.0);
								event.setRevenue(data.entryFee);
								event.logEvent(this);
							}
						} else if(data != null && data.error != null && !data.error.isEmpty()) {

							Toast.makeText(this, data.error, Toast.LENGTH_SHORT).show();
							// A failed registration reads selectedTournament's type, so it needs a
							// selected tournament.
							if(selectedTournament.getTournamentType().equals("CG")) {
								ErrorLogger.logException(new CGPException("CGP : "+data.error));
							}
						}
					} else if (DeviceUtils.hasStateRestriction(dt)) {
						askUserAddress(dt.optString("state", "Assam"),this::setUserAddress);
					} else {
						Toast.makeText(this, dt.optString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) { ErrorLogger.logException(e);}
				break;
			}
			// MTT registration result. The multi-level alarm is stored only when both alarm flags
			// are set, and an open details fragment is switched to REGISTERED.
			case 2792: {
				hideProgress();
				try {
					JSONObject dt = new JSONObject(msg.obj.toString());
					if (dt.optBoolean("success")) {
						MttRegisterResponse.Data data = ChallengeManager.gson.fromJson(dt.toString(), MttRegisterResponse.Data.class);
						if (data != null && data.getSuccess()){
							markRegistered(-1L, data.getMttid(), data.getNumRegistrations(), false);

							if(data.getSetAlarm()){
								scheduleAlarms(-1L, data.getMttid());
							}
							if(data.getSetAlarm() && data.getSetMultiLevelAlarm()){
								UserSession2.INSTANCE.setMultiLevelAlarm(data.getMttid());
							}
							refreshDetailsFragment();

							if (data.getEntryFee() == 0) {
								BranchEvent event = new BranchEvent("FREE_TOURNAMENT_REGISTRATION");
								event.setCurrency(CurrencyType.INR);
								event.setDescription("Customer registered for a free mtt tournament");
								event.setShipping(0.0);
								event.setTax(0.0);
								event.setRevenue(0.0);
								event.logEvent(this);
							} else {
								BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.SPEND_CREDITS);
								event.setCurrency(CurrencyType.INR);
								event.setDescription("Customer paid for a mtt tournament");
								event.setShipping(0.0);
								event.setTax(0.0);
								event.setRevenue(data.getEntryFee());
								event.logEvent(this);
							}
						} else if(data != null && data.getError() != null && !data.getError().isEmpty()){
							Toast.makeText(this, data.getError(), Toast.LENGTH_SHORT).show();
						}
					} else if (DeviceUtils.hasStateRestriction(dt)) {
						askUserAddress(dt.optString("state", "Assam"),this::setUserAddress);
					} else {
						Toast.makeText(this, dt.optString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) { ErrorLogger.logException(e);}
				break;
			}
			// Shows the blocking progress dialog; joinTournament dismisses it when the game opens.
			case 2716:
			case 2796: {
				try {
					JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
					if (data.optLong("ltid", -1L) == -1L) {
						data.optLong("mttid", -1L);
					}
					showProgressDialog();
				} catch (JSONException e) {
					ErrorLogger.logException(e);
				}
				break;
			}
			// timer is in seconds, and joinTournament turns it into a timestamp of now +
			// timer*1000 (5 gives 5000 ms ahead). openTournamentDetails is false here, unlike
			// joins from a click.
			case 2717:
			case 2797: {
				try {
					JSONObject data = new JSONObject(msg.obj.toString()).getJSONObject("data");
					joinTournament(data.optLong("ltid", -1L), data.optLong("mttid", -1L),
							data.getInt("timer"), data.getString("gameName"), false);
				} catch (JSONException e) {
					ErrorLogger.logException(e);
				}
				break;
			}
			// Balance reply for a verify request, where 2793 marks the MTT form. Replies with data
			// lead to the balance dialog, the deposit screen or the referral prompt; other replies
			// lead to the address, error or nudge paths.
			case 2736:
			case 2793: {
				try {
					hideProgress();
					if (msg.obj == null) {
						return false;
					} else {
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (obj.optBoolean("success", false) && obj.has("data")) {

							balanceData = ChallengeManager.gson.fromJson(obj.get("data").toString(), BalanceResponse.Data.class);
							if (balanceData != null && !balanceData.isBalanceInsufficient()) {
								showInsufficientBalance(true, msg.what == 2793);
								return false;
							}else{
								// The deposit route needs deposits enabled, a phone rather than a
								// tablet, and PaymentGate open. The extras carry the entry fee and
								// whether it is an MTT, so onActivityResult verifies the right
								// tournament again.
								if(((ZupeeApplication)getApplicationContext()).analyticsHelper.isDepositEnabled() && !DeviceUtils.isTablet(this) && PaymentGate.isOpen()) {
									if (balanceData != null) {
										Intent intent = new Intent(this, DepositActivity.class);
										intent.putExtra("initiated_from", gameName == null ? "tournament_lobby" : "tournament_lobby_" + gameName.toString());
										intent.putExtra("openAddMoneyFlow", true);
										intent.putExtra("isJoinRoom", false);
										intent.putExtra("entryFee", balanceData.getBootvalueInRupees());
										intent.putExtra("isMttTournament", msg.what == 2793);
										openActivityForResult(intent, DEPOSIT_REQUEST_CODE);
									}
									return false;
								}
								// Otherwise a dismissible prompt offers the referral screen
								// through its negative button.
								ReferralPromptDialog dialog = new ReferralPromptDialog(this, new DialogListener() {
									@Override
									public void onPositiveClick() {

									}

									@Override
									public void onNegativeClick() {
										Intent intent = new Intent(ActivityTournamentLobby.this, ActivityReferral.class);
										intent.putExtra("initiated_from","insufficient_money_tournament_lobby");
										openActivity(intent, false);
									}
								});
								dialog.setDismissible(true);
								dialog.showDialog();
								return false;
							}
						} else if (obj.optBoolean("success")) {
							if (DeviceUtils.hasStateRestriction(obj)) {
								askUserAddress(obj.optString("state", "Assam"), this::setUserAddress);
							} else if(obj.has("error")){
								Toast.makeText(this, obj.optString("error"), Toast.LENGTH_SHORT).show();
							}
							return false;
						}
						else{
							// Failure: a nudge in the reply is tracked for VERIFY_TOURNAMENT and
							// shown. A nudge that is not soft closes the screen on close (finish)
							// or back (exitScreen). Without a nudge, the state-restriction or
							// error path applies.
							try {
								JSONObject jsonObject = new JSONObject(msg.obj.toString());
								if (jsonObject.has("nudge")) {
									String nudgeStr = jsonObject.optString("nudge");
									Nudge nudge = ChallengeManager.gson.fromJson(nudgeStr, Nudge.class);
									if (nudge != null){
										NudgeTracker.trackNudge(NudgePlace.VERIFY_TOURNAMENT, nudge);

										try {
											NudgeDialog dialog = NudgeDialog.newInstance(nudge);
											dialog.show(getSupportFragmentManager(), "");

											dialog.setListener(new NudgeDialog.Listener() {
												@Override
												public void onCloseClicked() {
													if (!nudge.isSoftNudge()) {
														finish();
													}
												}

												@Override
												public void onBackClicked() {
													if (!nudge.isSoftNudge()) {
														exitScreen();
													}
												}
											});
										}
										catch (Exception e){
											ErrorLogger.logException(e);
										}
									}

								} else {
									if (DeviceUtils.hasStateRestriction(obj)) {
										askUserAddress(obj.optString("state", "Assam"), this::setUserAddress);
									} else {
										Toast.makeText(this, obj.optString("error"), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}
							return false;
						}
					}
				}
				catch (JSONException e) { ErrorLogger.logException(e);}
				break;
			}
			case 2795:
				// The payload is an MTT id in text form; its details fragment is opened on top of
				// the list.
				showMttDetails(Long.valueOf(msg.obj.toString()));
				break;
			case 1055:
				// Reloads wallet and config data from the session objects.
				loadUserData();
				break;
			case 2742: {
				// Needs gameConfig to be non-null; the reset runs only when the config has
				// tournament filters.
				if (gameConfig.getTournamentFilters() != null) {
					resetFilters();
				}
				break;
			}
			case 2743:
				hideProgress();
				break;
			// Challenge claim result. The event is logged and a bonus dialog shows the reward
			// amount, or 0 when the amount is null.
			case 2788:
				hideProgress();
				try {
					Resource<DailyChallenge> resource = ChallengeManager.dailyChallenges.current();
					DailyChallenge challenge = resource instanceof Resource.Success
							?
							((Resource.Success<DailyChallenge>)resource).getData()
							:
							null;
					if (challenge != null && challenge.getRewardInfo()!=null) {
						Map<String, Object> map = new HashMap<>();
						map.put("uid", UserSession2.INSTANCE.getUid());
						map.put("date", new Date(TimeUtils.now()));
						map.put("packageName", "in.ludo.supremegold");

						AnalyticsManager.getInstance()
								.forContext(this)
								.pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", map);


						int bonusAmount = challenge.getRewardInfo().getBonusAmount() != null ? challenge.getRewardInfo().getBonusAmount().intValue() : 0;
						BonusDialog dialog = new BonusDialog(this, Integer.toString(bonusAmount), challenge.getRewardInfo().getBonusAnimationText(), null);
						dialog.show();
					}
				}catch (Exception e){
					ErrorLogger.logException(e);
				}
				break;
			// Screen nudge reply from onCreate's GET_SCREEN_NUDGE request. A nudge that is not
			// soft closes the screen on close or back, like the verify path.
			case 2806:
				try {
					hideProgress();
					JSONObject dt = new JSONObject(msg.obj.toString());
					if (dt.has("nudge")) {
						String nudgeStr = dt.optString("nudge");
						Nudge nudge = ChallengeManager.gson.fromJson(nudgeStr, Nudge.class);
						if (nudge != null){
							NudgeTracker.trackNudge(NudgePlace.TOURNAMENT_LOBBY, nudge);

							NudgeDialog dialog = NudgeDialog.newInstance(nudge);
							dialog.show(getSupportFragmentManager(), "");
							dialog.setListener(new NudgeDialog.Listener() {
								@Override
								public void onCloseClicked() {
									if (!nudge.isSoftNudge()) {
										finish();
									}
								}
								@Override
								public void onBackClicked() {
									if (!nudge.isSoftNudge()) {
										exitScreen();
									}
								}
							});
						}

					}
				}
				catch (Exception e){
					ErrorLogger.logException(e);
				}
				break;
			// Fresh user data: sets the name and wallet sum, and refreshes the referral strip only
			// when a referrer is present. Any parse failure shows the wallet error toast.
			case 2601: {
				try {
					JsonElement obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
					DebugLog2.log(TAG, "initHandler: user data " + obj.toString());
					AnalyticsConfig aConfig = ChallengeManager.gson.fromJson(obj.toString(), AnalyticsConfig.class);
					if (aConfig != null && aConfig.isSuccess()){
						userNameText.setText(aConfig.getUserDetail().getName());
						walletBalanceView.setText(DeviceUtils.formatCoins(aConfig.getUserDetail().getActualCoins()+aConfig.getUserDetail().getAddedCoins()+aConfig.getUserDetail().getBonusCoins(),DeviceUtils.isTablet(this)));
					}
					if (aConfig != null && aConfig.getUserDetail()!= null && aConfig.getUserDetail().getReferredBy() != null){
						showReferralBanner(aConfig.getUserDetail());
					}

				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.my_wallet_error_1), Toast.LENGTH_LONG).show();
				}
				break;
			}
			default:
				break;
		}
		return false;
	}

	public final void claimChallengeReward()
	{
		showProgress(getString(R.string.please_wait));

		JSONObject obj = new JSONObject();
		try{
			obj.put("dcid", getIntent().getStringExtra("dcid"));
		}catch (JSONException e){
			ErrorLogger.logException(e);
		}
		AnalyticsLogger.send(obj,"CLAIM_CHALLENGE_REWARD");
	}

	public void showInsufficientBalance(boolean flag, boolean isMttTournament) {
		// Does nothing unless a tournament or MTT was selected. Confirming in the dialog registers
		// the selected MTT or tournament through the normal register calls.
		if (selectedTournament != null || selectedMtt != null) {
			insufficientBalanceDialog = new InsufficientBalanceDialog(this, flag, isMttTournament, new InsufficientBalanceListener() {
				@Override
				public void onMttConfirmed(boolean confirmed) {
					registerMtt(selectedMtt);
				}

				@Override
				public void onTournamentConfirmed(boolean confirmed) {
					registerTournament(selectedTournament);
				}
			}, balanceData);
			insufficientBalanceDialog.showDialog();
		}
	}

	/**
	 * Joins the tournament by the given id.
	 */
	public void joinTournament(long ltid, long mttid, int timer, String gameName, boolean openTournamentDetails) {
		// A blocking progress dialog, from 2716/2796 or markRegistered, is closed before
		// navigating.
		if (progressDialogFragment != null && progressDialogFragment.isVisible()){
			progressDialogFragment.dismissAllowingStateLoss();
		}
		// While the app is in the background, a toast warns that the game is about to start; it is
		// skipped when appBackgroundedBeforeGameMessage is empty, and a null message uses the
		// game_about_to_start resource.
		if(ZupeeApplication.inBackground && !"".equals(appConfig.appBackgroundedBeforeGameMessage)){
			String appBackgroundedBeforeGameMessage = appConfig.appBackgroundedBeforeGameMessage;
			Toast.makeText(this, appBackgroundedBeforeGameMessage==null? getString(R.string.game_about_to_start, DeviceUtils.getGameName(this)):appBackgroundedBeforeGameMessage, Toast.LENGTH_LONG).show();
		}

		// mttid wins when it is not -1, and regular tournaments pass -1 for it: (ltid 55, mttid
		// -1) checks 55.
		Long tournamentId = mttid == -1L ? ltid : mttid;

		if (!isCurrentTournament(tournamentId)) {
			ErrorLogger.logMessage("ActivityTournamentLobby:: moving to countdown for "+gameName);

			Intent intent = GameRouter.intentFor(this, gameName);
			intent.putExtra("ltid", ltid);
			intent.putExtra("mttid", mttid);
			// The game screen gets the absolute start time; a timer of 0 means now.
			intent.putExtra("timestamp", TimeUtils.now() + timer * 1000L);
			if(openTournamentDetails){
				intent.putExtra("getTournamentDetails",true);
			}
			openActivity(intent, true);
		} else {
			ErrorLogger.logMessage("ActivityTournamentLobby:: not moving to countdown for tournament id = "+tournamentId);
		}
	}

	/**
	 * Rejoins the given tournament by moving into the game play
	 */
	public void rejoinCgTournament(Tournament tournament, long cgrid, boolean openTournamentDetails) {

		// Ignore rejoin calls if a game play is happening in parallel
		GameSession session = appState.session;
		// The call is dropped only when both an active session and a running game activity exist.
		if (session != null &&
				session.isActive() &&
				GamePlaySuperActivity.runningInstance != null) {
			ErrorLogger.logMessage("Game play socket is already active, dropping rejoin through tournament lobby");
			return;
		}
		// The game screen comes from the tournament's own game name, or from LUDO when it has
		// none.
		String game = Constants.GAME_NAME.LUDO.toString();
		Intent i = GameRouter.intentFor(this, tournament != null && tournament.getGameName() != null ? tournament.getGameName() : game);
		i.putExtra("ltid", tournament.getLtid());
		i.putExtra("cgrid", cgrid);
		i.putExtra("entry_fee", tournament.getEntryFee());
		i.putExtra("name", tournament.getName());
		i.putExtra("np", tournament.getMaxNumberOfPlayers());
		if(openTournamentDetails){
			i.putExtra("getTournamentDetails",true);
		}
		openActivity(i, true);
	}

	public final void showMttDetails(Long mttid) {
		// Each call adds a new details fragment. Its tag lets onBackPressed and
		// refreshDetailsFragment find it, and it goes on the back stack.
		mttDetailsContainer.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		Bundle bundle = new Bundle();
		bundle.putLong("tournament_id", mttid);
		bundle.putSerializable("gameName",gameName);
		Fragment fragment = new MttTournamentDetailsFragment();
		fragment.setArguments(bundle);

		transaction.add(R.id.mttTournamentDetailsContainer, fragment, "MttTournamentDetailsFragment");
		transaction.addToBackStack(null);

		transaction.commit();
	}

	/**
	 * Sorts the tournaments and fills the list shown in the recycler view.
	 */
	public void populateTournaments() {
		// displayItems order is: pinned upcoming tournaments, MTTs still open for registration, CG
		// tournaments, other upcoming tournaments, then config banners at their indices. Started
		// regular tournaments are left out of the display but stay in tournaments for the
		// auto-join scan at the end. Exceptions are logged.
		try {
			// A missing registration end time sorts as 0, after every real one.
			Collections.sort(mttTournaments, (x, y) -> Long.compare(y.getRegistrationEndTime() == null ? 0L : y.getRegistrationEndTime(), x.getRegistrationEndTime() == null ? 0L : x.getRegistrationEndTime()));
			// Pinned tournaments come first. Among pinned ones, higher pinnedPriority comes first,
			// so priorities 3 and 1 put 3 ahead; otherwise the earlier start time comes first.
			Collections.sort(tournaments, (x,y) -> {
				if(y.getPinned().compareTo(x.getPinned())!=0){
					return y.getPinned().compareTo(x.getPinned());
				}else{
					if(y.getPinned() && y.getPinnedPriority()!= x.getPinnedPriority())
						return y.getPinnedPriority()<x.getPinnedPriority() ? -1 : 1;
					else
						return x.getStartTime().compareTo(y.getStartTime());
				}
			});

			List<Tournament> tournamentsCopy = new ArrayList<>(tournaments);
			List<Tournament> pinnedTournaments = new ArrayList<>();
			for (Iterator<Tournament> it = tournamentsCopy.iterator(); it.hasNext(); ) {
				Tournament tournament = it.next();
				// Started tournaments are dropped before the pinned check, so a pinned tournament
				// that has started is not shown either.
				if (tournament.getStartTime() < TimeUtils.now()) {
					it.remove();
				} else if(tournament.getPinned()){
					pinnedTournaments.add(tournament);
					it.remove();
				}
			}

			// Counts MTTs whose registration closes in the future; after the descending sort,
			// these are exactly the first N entries.
			int registeredAndRunningTournamentsNewIndex = 0;
			for (int i = 0; i < mttTournaments.size(); i++) {
				if (mttTournaments.get(i).getRegistrationEndTime() != null &&
						mttTournaments.get(i).getRegistrationEndTime() > TimeUtils.now()){
					registeredAndRunningTournamentsNewIndex = registeredAndRunningTournamentsNewIndex + 1;
				}
			}

			// subList is a view, so reversing it reorders mttTournaments itself: the first N
			// become ascending by end time, soonest closing first, both in the display and in the
			// list.
			List<MttTournament> mttTournamentsCopy = mttTournaments.subList(0, registeredAndRunningTournamentsNewIndex);
			Collections.reverse(mttTournamentsCopy);
			displayItems.clear();
			if(!pinnedTournaments.isEmpty())
				displayItems.addAll(pinnedTournaments);
			displayItems.addAll(mttTournamentsCopy);
			displayItems.addAll(cgTournaments);
			displayItems.addAll(tournamentsCopy);
			//Add tournament banners
			if( gameConfig != null && gameConfig.getRemoteConfig()!=null && gameConfig.getRemoteConfig().tournamentBanners != null && !gameConfig.getRemoteConfig().tournamentBanners.isEmpty() && !hideTournamentBanners){
				for (int index = 0; index < gameConfig.getRemoteConfig().tournamentBanners.size(); index++) {
					TournamentBanner banner = gameConfig.getRemoteConfig().tournamentBanners.get(index);
					if (banner != null && banner.isActive()) {
						bannersAdded = true;
						// A banner index beyond the list puts the banner at the top: with 5 items,
						// index 2 inserts at 2 and index 8 at 0. Later banners see indices shifted
						// by earlier inserts.
						if (displayItems.size() > banner.getPlacementIndex()) {
							displayItems.add(banner.getPlacementIndex(), banner);
						} else {
							displayItems.add(0, banner);
						}
					}
				}
			}

			tournamentAdapter.items = displayItems;
			tournamentAdapter.notifyDataSetChanged();


			// The sign-up onboarding step runs once per activity: it marks TOURNAMENT_LOBBY as
			// done and moves to the flow's next step.
			if (firstSignUp && getIntent().getBooleanExtra("SignUp", false)){
				firstSignUp = false;
				OnboardingFlow flow = ((ZupeeApplication)getApplication()).dataStore;
				Map map = new HashMap();
				map.put(OnboardingSteps.TOURNAMENT_LOBBY.name(), Boolean.TRUE);
				UserSession2.INSTANCE.saveOnboardingState(map);
				if (flow != null){
					flow.navigateToStep(this, flow.getNext(OnboardingSteps.TOURNAMENT_LOBBY), getIntent().getExtras(), null);
				}
			}

			// Move into the first registered tournament that can be joined
			for (int i = 0; i < tournaments.size(); i++){
				if (!tournaments.get(i).getRegistrationStatus().isEmpty() && tournaments.get(i).isJoinable()){
					joinTournament(tournaments.get(i).getLtid(), -1L, 0, gameName.toString(), true);
					break;
				}
			}
			// CG rejoin also needs a real cgrid, not -1.
			for (int i = 0; i < cgTournaments.size(); i++){
				if (!cgTournaments.get(i).getRegistrationStatus().isEmpty() && cgTournaments.get(i).isJoinable() && cgTournaments.get(i).getCgrid() != -1L){
					rejoinCgTournament(cgTournaments.get(i), cgTournaments.get(i).getCgrid(), true);
					break;
				}
			}
			// The MTT scan starts after the open-registration block, at MTTs whose registration
			// has closed or has no end time, and it returns after the first join.
			for (int i = registeredAndRunningTournamentsNewIndex; i < mttTournaments.size(); i++){
				if (!mttTournaments.get(i).getRegistrationStatus().isEmpty() && mttTournaments.get(i).isJoinable()){
					joinTournament(-1L,
							mttTournaments.get(i).getMttid(), 0, gameName.toString(), true);

					return;
				}
			}
		}catch (Exception e) {
			ErrorLogger.logMessage("Got an exception while populating tournaments");
			ErrorLogger.logException(e);
		}

	}

	public final void showUsbDebuggingDialog() {
		// The dialog's message falls back to the disable_usb_debugging resource. Its button opens
		// the developer settings screen, and a failure to start it is logged.
		String disableUsbDebuggingMessage = appConfig.disableUsbDebuggingMessage;
		if (disableUsbDebuggingMessage == null) {
			disableUsbDebuggingMessage = getString(R.string.disable_usb_debugging);
		}
		if (DeviceUtils.canShowDialog(this)) {
			AlertDialogBuilder dialog = new AlertDialogBuilder(this, 1);
			dialog.setTitleText(getString(R.string.error));
			dialog.setMessageText(disableUsbDebuggingMessage);
			dialog.setPositiveButton(getResources().getString(R.string.disable), shownDialog -> {
				SoundPlayer.playClick();
				shownDialog.dismiss();
				try {
					startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
				} catch (Exception e) {
					ErrorLogger.logException(e);
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onMttDetailsClosed() {
		// Hides the details container when the fragment reports it was closed.
		if (mttDetailsContainer != null) {
			mttDetailsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * If the tournament details are present in memory update them.
	 */
	public final void refreshDetailsFragment() {
		MttTournamentDetailsFragment detailsFragment = (MttTournamentDetailsFragment)getSupportFragmentManager().findFragmentByTag("MttTournamentDetailsFragment");
		// Only a fragment that is still added is updated, so a closed details view is left alone.
		if(detailsFragment!=null && detailsFragment.isAdded()){
			detailsFragment.updateRegistrationStatus("REGISTERED");
		}
	}

	public void markRegistered(Long ltid, Long mttid, int numRegistrations, boolean isCgTournament) {
		// Searches displayItems, not the source lists, by ltid or mttid, where the unused id is
		// -1, so a tournament that is not displayed is not marked. position counts the items
		// passed, so notifyItemChanged redraws only that row. The method returns after the first
		// match.
		int position = 0;
		for (Object item : displayItems) {
			if (item instanceof Tournament) {
				Tournament tournament = (Tournament) item;
				if (tournament.getLtid().equals(ltid)) {
					tournament.setRegistrationStatus("REGISTERED");
					DebugLog2.log(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
					tournament.setNumRegistrations(numRegistrations);
					tournamentAdapter.notifyItemChanged(position);
					if (!isCgTournament) {
						ErrorLogger.logMessage("ActivityTournamentLobby:: tournament registered added to rejoin helper");
						// Non-CG tournaments get a rejoin timer 7 seconds after start: a start of
						// 1000000 ms sets the timer at 1007000 ms.
						GameTimerUtils.addRejoinTimer(new RejoinTimerEntry(ltid, false, gameName, tournament.getStartTime() + 7000L, "REGISTERED", null, false, false,
								UserSession2.INSTANCE.getUid()));
					}
					HashMap<String, Object> map = new HashMap<>();
					map.put("uid", UserSession2.INSTANCE.getUid());
					map.put("tournament_id", tournament.getLtid());
					map.put("entry_fee", tournament.getEntryFee());
					map.put("type", tournament.getTournamentType());
					map.put("reg_count", tournament.getNumRegistrations());
					String maxPlayers = String.valueOf(tournament.getMaxNumberOfPlayers());
					if (tournament.getPrizePot() != null && tournament.getPrizePot().containsKey(maxPlayers)) {
						map.put("prize_pot", tournament.getPrizePot().get(maxPlayers));
					}
					if (tournament.getDescription() != null && !tournament.getDescription().isEmpty()) {
						map.put("distribution", tournament.getDescription());
					}
					map.put("start_time", tournament.getStartTime());
					map.put("reg_time", TimeUtils.now());
					map.put("date", new Date(TimeUtils.now()));
					map.put("packageName", "in.ludo.supremegold");
					map.put("gameName", gameName.name());
					AnalyticsManager.getInstance().forContext(this).pushEvent(AnalyticsManager.getInstance().tournamentRegisteredEvent, map);
					AnalyticsManager.getInstance().logEvent(AnalyticsManager.getInstance().tournamentRegisteredEvent, map);
					AnalyticsManager.getInstance().trackEvent(AnalyticsEventNames.TOURNAMENT_REGISTERED, map);
					AnalyticsManager.getInstance().trackEvent(AnalyticsEventNames.TOURNAMENT_JOINED, map);
					// A start less than 15 seconds away shows the blocking progress dialog: 10
					// seconds away shows it, 20 seconds away does not.
					if (tournament.getStartTime() - TimeUtils.now() < 15000L) {
						showProgressDialog();
					}
					return;
				}
			}
			if (item instanceof MttTournament) {
				MttTournament tournament = (MttTournament) item;
				if (tournament.getMttid() == mttid.longValue()) {
					tournament.setRegistrationStatus("REGISTERED");
					Log.d(TAG, "refreshRegistrations: " + tournament.getRegistrationStatus());
					tournament.setNumRegistrations(numRegistrations);
					tournamentAdapter.notifyItemChanged(position);
					ErrorLogger.logMessage("ActivityTournamentLobby:: mtt tournament registered added to rejoin helper");
					// MTTs always get a rejoin timer, 7 seconds after their tournament start time.
					GameTimerUtils.addRejoinTimer(new RejoinTimerEntry(mttid, true, gameName, tournament.getTournamentStartTime() + 7000L, "REGISTERED", null, false, false,
							UserSession2.INSTANCE.getUid()));
					HashMap<String, Object> map = new HashMap<>();
					map.put("uid", UserSession2.INSTANCE.getUid());
					map.put("tournament_id", tournament.getMttid());
					map.put("entry_fee", tournament.getEntryFee());
					map.put("type", tournament.getTournamentType());
					map.put("reg_count", tournament.getNumRegistrations());
					String maxPlayers = String.valueOf(tournament.getMaxParticipants());
					if (tournament.getPrizePot() != null && tournament.getPrizePot().containsKey(maxPlayers)) {
						map.put("prize_pot", tournament.getPrizePot().get(maxPlayers));
					}
					if (tournament.getDescription() != null && !tournament.getDescription().isEmpty()) {
						map.put("distribution", tournament.getDescription());
					}
					map.put("start_time", tournament.getTournamentStartTime());
					map.put("reg_time", TimeUtils.now());
					map.put("date", new Date(TimeUtils.now()));
					map.put("packageName", "in.ludo.supremegold");
					map.put("maximumPlayers", tournament.getMaxParticipants());
					map.put("gameName", gameName.name());
					AnalyticsManager.getInstance().forContext(this).pushEvent(AnalyticsManager.getInstance().mttRegisteredEvent, map);
					if (tournament.getTournamentStartTime() - TimeUtils.now() < 15000L) {
						showProgressDialog();
					}
					return;
				}
			}
			position++;
		}
	}

	/**
	 * Trigger names are compared by toString with the config's invokeFrom in tryShowOnboarding, so
	 * the constants must match the config's strings exactly.
	 */
	public enum InvokeOnBoarding {
		LOBBY_OPEN,
		REGISTER
	}
}
