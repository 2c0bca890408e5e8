/*
 * Connects the game application to the server: it picks the game flavour flags at startup, sends
 * the login call and applies its result, and saves pending change events to the server and merges
 * what comes back. After a login succeeds, the cached offline system data and the live system data
 * are kept in step through preferences and a disk cache, and the game section is loaded once.
 * Popups after login run off a repeating two-second timer whose ticks call showDialogOnLogin on
 * the UI thread. Each tick shows at most one dialog: the daily bonus, then one ready promotion ad,
 * then one queued notice in arrival order.
 */
package com.belratix.dolphin;

import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppBase extends RootAppBase {
	public GLView eaglView;
	public static int menuFlipOverSound;
	public static int menuSlideInSound;
	public static int menuSlideOutSound;
	public static int toolsSlideSound;
	public Timer dialogTimer;
	/**
	 * Guard for showDialogOnLogin; while true, later ticks return at once, so two dialogs are
	 * never built in overlapping calls.
	 */
	private volatile Boolean showingDialog = false;
	private boolean firstCall = true;
	/**
	 * Queue of notices moved over from the game context; showDialogOnLogin removes from the front,
	 * one per call.
	 */
	ArrayList<Object> pendingMandatoryNotices = new ArrayList<Object>();

	protected static AppBase instance;
	public static boolean hasNotifiedTapjoy = false;

	/**
	 * Holds whatever onCreate stored, so it is null until the application has been created.
	 */
	public static AppBase instance(){
		return instance;
	}
	
	/**
	 * Only the game activity counts as the background activity; any other activity gives false.
	 */
	public boolean isBackgroundActivity(S8ActivityBase activity) {
		return activity instanceof GameActivity;
	}

	/**
	 * A null map only raises the finished flag, so a ready-check is not held up by a failed cache
	 * read.
	 */
	protected void populateCachedData(StormHashMap cachedData) {
		// in the case of errors just set the flag that the populate has finished
		if (cachedData == null) {
		  offlineCachePopulated = true;
		  return;
		}

		// transfer the cached data to the game engine on the UI thread
		final GameContext gcTmp = new GameContext();
		// The merge goes into a scratch context, so the shared singleton is touched only by the
		// runnable below.
		gcTmp.mergeChanges(cachedData);
		
		runOnUiThread(new Runnable() {
		  public void run() {
				GameContext gc = GameContext.instance();
				gc.cachedSystemDataVersion = gcTmp.systemDataVersion;
				gc.cachedItems = gcTmp.items;
				gc.cachedCategorySlots = gcTmp.categorySlots;
				gc.cachedQuests = gcTmp.quests;
				// The flag is raised inside the runnable, after the four cached fields are copied,
				// so a ready-check never sees it set while they are still unset.
				offlineCachePopulated = true;
		  }
		}, true);
	}

	// processes the stored login result once both the login call and the offline cache are done
	public void processLoginResponseIfReady() {
		// Both flags must be set; whichever of the login call and the cache load finishes last
		// triggers processing.
		if (apiCallCompleted && offlineCachePopulated) {
			processLoginResponse(loginCallResult);
			loginCallResult = null;
		}
	}

	@Override
	public void onCreate() {
		// Assigned before the superclass setup runs, so instance() already returns this during
		// that setup.
		instance = this;
		super.onCreate();
		
		// pick the game flavour from the package name
		String packageName = getApplicationInfo().packageName;
		// The first matching suffix wins. For example, "x.zoostory2" does not end with "zoostory",
		// so it falls through to the zoostory2 branch. Petshop is the only flavour matched with
		// contains rather than a suffix.
		if (packageName.endsWith("farmstory")) {
			FARM_STORY = true;
		} else if (packageName.endsWith("citystory")) {
			CITY_STORY = true;
		} else if (packageName.endsWith("restaurantstory")) {
			RESTAURANT_STORY = true;
		} else if (packageName.endsWith("bakerystory")) {
			// Bakery also sets the restaurant flag, and the zoo, zoo2 and petshop flavours all set
			// the animal flag, so checks on the shared flag cover those flavours too.
			BAKERY_STORY = true;
			RESTAURANT_STORY = true;
		} else if (packageName.endsWith("treasurestory")) {
			TREASURE_STORY = true;
		} else if (packageName.endsWith("fashionstory")) {
			FASHION_STORY = true;
		} else if (packageName.endsWith("zoostory")) {
			ZOO_STORY = true;
			ANIMAL_STORY = true;
		} else if (packageName.endsWith("zoostory2")) {
			ZOO_STORY2 = true;
			ANIMAL_STORY = true;
		} else if (packageName.contains("petshop")) {
			PETSHOP_STORY = true;
			ANIMAL_STORY = true;
			NEW_ITEM_MOVE_MODE = true;
			USE_BLOCK_EXPANSION = true;
		} else if (packageName.endsWith("nightclubstory")) {
			NIGHTCLUB_STORY = true;
		} else if (packageName.endsWith("empirestory")) {
			EMPIRE_STORY = true;
		} else if (packageName.endsWith("mobsterwars")) {
			CRIME_STORY = true;
			RPG_STORY = true;
		}
		// The application becomes the API client's delegate, and per-launch state is reset.
		StormApi.instance().delegate = this;
		processingView = null;
		hasNotifiedTapjoy = false;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Pending state is flushed first so that it is counted as change events; it is then sent
		// with no callback, because nothing remains to handle a reply.
		GameController.instance().flushPendingStateChanges();
		if (GameContext.instance().hasChangeEvents()) {
			StormApi.instance().applyChanges(null);
		}
	}

	public void completed(Object data) {
	}

	/**
	 * The call is asynchronous; its result reaches completedLoginApiCall through the delegate.
	 */
	public void login() {
		// make login request
        StormApi.instance().login(this, new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap callResult) {
                completedLoginApiCall(callResult);
            }
        });
	}
	
	// called once the login call is completed; stores the result, processes it and clears it
	public void completedLoginApiCall(StormHashMap callResult) {
		// Clears the processing indicator before the result is handled.
		ViewUtil.setProcessing(false);
		
		// update the login time in the game context
		GameContext.instance().updateLoginTime();
		
		// cache the call result and process it; once processed it is cleared, so a later ready-check cannot process it again
		apiCallCompleted = true;
		loginCallResult = callResult;
		processLoginResponse(callResult);
		loginCallResult = null;
	}

	public void processLoginResponse(StormHashMap callResult) {
		// A call can succeed at transport level and still report success=false, which aborts with
		// an error dialog before any context data is used.
		if (StormApi.callSucceeded(callResult)) {
			if (callResult.getBoolean("success") == false) {
				// this means the login failed and the results shouldn't be used at all
				showConnectionError("Login Failed");
				return;
			} else {
				GameContext gc = GameContext.instance();
				// A version that differs from the stored preference (an empty string if none is
				// stored) means the response carries fresh system data, which is then copied into
				// the cached fields and written to disk.
				if (! gc.systemDataVersion.equals(preferences.getString("systemDataVersion", ""))) {
					markTime("start writing offline JSON cache");
					
					// update the current cache objects for the same values
					gc.cachedSystemDataVersion = gc.systemDataVersion;
					gc.cachedItems = gc.items;
					gc.cachedCategorySlots = gc.categorySlots;
					gc.cachedQuests = gc.quests;
					
					try {
					// cache the json string

					boolean isWriteSuccessful = GameContextOfflineCacheManager.instance().writeToDiskJackson(StormApi.instance().cachedJsonString);
					// The JSON string is dropped as soon as it has been written, so the client no
					// longer holds it.
					StormApi.instance().cachedJsonString = null;

					// update the JSON version if this was successful only
					SharedPreferences.Editor editor = preferences.edit();
					synchronized (preferences) {
						// A failed write stores "0" instead of the new version, so the stored
						// value no longer names the data now in use.
						editor.putString("systemDataVersion", isWriteSuccessful ?  
							StormApi.instance().cachedSystemDataVersion : "0");
						StormApi.instance().cachedSystemDataVersion = null;
						
						editor.commit();
					}
				} catch (Exception exp) {
					// Any exception while writing is only logged; the login goes on with the live
					// data.
					Log.d("Storm8", exp.toString(), exp.getCause());
				}

				markTime("finish writing offline JSON cache");					

              } else { // similarly use the cached data

				  markTime("start reading offline JSON cache");					

				  // The versions match, so the response may lack system data; it is filled from
				  // the disk cache, and the fallbacks below use the cached fields.
				  StormHashMap cachedData = GameContextOfflineCacheManager.instance().readFromDiskJackson();
				  this.populateCachedData(cachedData);
				  
					System.gc();
				  
					markTime("end reading offline JSON cache");					

				    // fall back to the cached data where the login response had none
						if (gc.items == null) {
				      gc.items = gc.cachedItems;
						}
						
						if (gc.categorySlots == null) {
				      gc.categorySlots = gc.cachedCategorySlots;
						}
						
						if (gc.quests == null) {
				      gc.quests = gc.cachedQuests;
						}
						
						// Quests may stay null, but the game cannot load without items and
						// category slots, so this stops before anything is loaded.
						if (gc.items == null || gc.categorySlots == null) {
							showConnectionError("Prefetch Failed");
				      return;
				    }
					
				}
				
				gc.processTaskQueue();
				
				isNetworkAlive = true;

				
				AppConstants appConstants = gc.appConstants;
				appConstants.googleAnalyticsAccountId.length();
				
				// The camera slope comes from the server constants, so it is set only after a
				// successful login.
				DriveEngine.currentScene.camera.cameraSlope = appConstants.cameraSlope();
				
				// GameController handles the rest of the login response
				GameController gameController = GameController.instance();

				// register for C2DM notifications
                String c2dmSenderId = callResult.getString("c2dmSenderId");
                // An empty sender id from the server is replaced with a fixed fallback before
                // registering.
                if (c2dmSenderId.length() == 0){
                    c2dmSenderId = "c2dm@sender.example";
                }
				String deviceToken = C2DMBaseReceiver.registerC2DM(this, c2dmSenderId);
				// A token is sent to the server only when registration returned a non-empty one.
				if (deviceToken != null && deviceToken.length() > 0) {
                    StormApi.instance().setDeviceToken(deviceToken, null);
				}

				// load game section
				
				if (!hasLoaded) {
					hasLoaded = true;
					
					CallCenter.getGameActivity().initialize();
					GameController.instance().loadGame();
					
					if (CallCenter.getGameActivity().isActive()) {
						GameController.instance().gameResumed();
					}
				}								
				gameController.processLoginResponse(callResult);
				
				// done processing the login response
				QuestManager.instance().setBlockNotifications(false);
			}
		}
	}
	
	/**
	 * Times are in seconds. While nothing is pending, syncTime keeps moving to now, so the
	 * interval is counted from the last moment with nothing pending. For example, with an interval
	 * of 30 and syncTime 1000, a save is sent at 1031 but not at 1030.
	 */
	public void saveFarmStateToServer() {
		if (isNetworkAlive) {
			long currentTime = System.currentTimeMillis()/1000;
			int changeEventSyncInterval = GameContext.instance().appConstants.changeEventSyncInterval;
			if (! GameContext.instance().hasChangeEvents()) {
					syncTime = currentTime;
			} else {
				if (syncTime+changeEventSyncInterval < currentTime) {
					syncTime = currentTime;
					// Billboards are marked as sent before the request goes out; the response
					// handler then subtracts the marked cash billboards from the server's cash
					// total.
					InteractiveReward.instance().interactiveRewardDriveStar().markAsSentToServer();
					StormApi.instance().applyChanges(new StormApiRequestDelegate() { public void apiCalledWithResult(StormHashMap callResult) { receiveSaveFarmStateResponse(callResult); } });
				}
			}
		}
	}

	public void receiveSaveFarmStateResponse(StormHashMap callResult) {
		if (StormApi.callSucceeded(callResult)) {
			// Both failure kinds end the tutorial: a connection error shows an error dialog, and
			// any other failure shows the out-of-sync dialog.
			if (callResult.getBoolean("success") == false) {
				if (callResult.getBoolean("connectionError")) {
					// show connection error message
					showConnectionError("Call Error");
					
				} else {
					// show "out of sync" dialog.
					DialogManager dialogManager = DialogManager.instance();
					dialogManager.showDialog(currentActivity(), "dialogOutOfSync");
				}
				
				// complete the tutorial
			    TutorialParser.instance().complete();
				
			} else {
				// only merge the server values when no change events are pending
				if (!GameContext.instance().hasChangeEvents()) {
					// resources
					UserInfo userInfo = GameContext.instance().userInfo;
					
						// The server sends the favor amount as a float; the cast truncates it, so
						// 12.9 becomes 12.
						userInfo.favorAmount = (int) callResult.getFloat("favorAmount");
					
						userInfo.cash = callResult.getInt("cash");
						
						// take back cash from reward billboards that were already sent to the server
						if (ANIMAL_STORY() || RESTAURANT_STORY() || BAKERY_STORY || FASHION_STORY()) {
	
							StormHashMap rewardBillboards = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;
							for (String key : rewardBillboards.keySet()) {
								List<RewardBillboardPrimitive> billboards = (List<RewardBillboardPrimitive>) rewardBillboards.getArray(key);
								for (RewardBillboardPrimitive billboard : billboards) {
									if (billboard.sentToServer && billboard.rewardType == InteractiveReward.RewardType.Cash) {
										userInfo.cash -= (long) billboard.value;
									}
								}
							}
						}
					
						userInfo.groupSize = callResult.getInt("groupSize");
					
					if (RPG_STORY()) {
						userInfo.experience = callResult.getInt("experience");
					}
				
				GameController.instance().handleSaveFarmStateResponse(callResult);
				
				// mark the watered cells listed as "x,z;x,z;..."
				String waterMask = callResult.getString("waterMask");
					// An empty mask splits into one empty entry, which has fewer than two parts
					// and is skipped. A part that is not a number makes parseInt throw
					// NumberFormatException.
					String[] array = waterMask.split(";");
							Board _board = GameContext.instance().board;
						for (String item : array) {
							String[] entry = item.split(",");
							if (entry.length>=2) {
								int x = Integer.parseInt(entry[0]);
								int y = Integer.parseInt(entry[1]);
								Vertex vertex = Vertex.make();
								vertex.setWithServerPoint(x, 0.0f, y);
								// Ground flags are set even when getCell finds no cell; only an
								// existing cell gets its lowest flag bit set and its view redrawn.
								_board.setGroundFlags((int) vertex.x, (int) vertex.z);
								Cell cell = _board.getCell(vertex);
								if (cell != null) {
									cell.flags |= 1;
									cell.refreshView();
								}
							}
						}
				}
			}
		}
	}
	
	/**
	 * Does nothing while a timer exists. A new timer first fires after 2000 ms and then every 2000
	 * ms, and each tick posts showDialogOnLogin to the UI thread.
	 */
	private void startTimer() {
		if (dialogTimer == null) {
			dialogTimer = new Timer("dialogTimerOnLogin");
			dialogTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					RootAppBase
							.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showDialogOnLogin();
								}
							});
				}
			}, 2000, 2000);
		}
	}
	/**
	 * The field is nulled because a cancelled Timer cannot be scheduled again; the next startTimer
	 * builds a new one.
	 */
	private void cancelTimer(){
		if (dialogTimer!=null) {
			dialogTimer.cancel();
			dialogTimer = null;
		}
	}
	
	/**
	 * Milliseconds of the first showDialogOnLogin call; zero means it has not been called yet.
	 */
	private double firstCallTime = 0;
	public void showDialogOnLogin() {

		// in case there are any new pending mandatory notices, add them to the UI side 
		synchronized (pendingMandatoryNotices) {
			// Notices are moved rather than copied: the context list is nulled, so a later call
			// cannot queue them twice.
			if (GameContext.instance().mandatoryNotices != null) {
				pendingMandatoryNotices.addAll(GameContext.instance().mandatoryNotices);
				GameContext.instance().mandatoryNotices = null;
			}
		}
		
		synchronized (showingDialog) {
			if (showingDialog) {
				return;
			}else if (0==firstCallTime) {
				firstCallTime = System.currentTimeMillis();
				startTimer();
				return;
			}else if (System.currentTimeMillis()-firstCallTime<2000) {
				return;
			}
			showingDialog = true;
		}
		LoginInfo loginInfo = GameContext.instance().loginInfo;
	
		// Nothing to show means login info is present with no bonus to give, the dialog ad list is
		// missing or empty, and no notices are queued. Null login info never counts as nothing to
		// show.
		if (((loginInfo!=null&&(loginInfo.bonusCash <= 0||loginInfo.baseBonusCash <= 0))&&
				(GameContext.instance().ads==null||GameContext.instance().ads.getDictionary("dialog")==null
				||GameContext.instance().ads.getDictionary("dialog").getArray("ads") == null
				||GameContext.instance().ads.getDictionary("dialog").getArray("ads").isEmpty()))
				&&pendingMandatoryNotices.isEmpty()) {
			// no dialogs to show, so stop the timer
			synchronized (showingDialog) {
				showingDialog = false;
				cancelTimer();
			}
	} else if (!S8ActivityBase.isInternalActivityTransition() && !ViewUtil.showingOverlay()
			&& currentActivity() == CallCenter.getGameActivity() && CallCenter.getGameActivity().mode == 0) {
		if (loginInfo!=null&&(loginInfo.bonusCash > 0)&&(loginInfo.baseBonusCash > 0))  {
			firstCall = false;		
			DailyBonusView dailyBonusView = new DailyBonusView(instance().currentActivity(), loginInfo);
			dailyBonusView.show();
			// Zeroing the bonus makes the bonus check false, so the next tick does not show the
			// bonus dialog again.
			loginInfo.bonusCash = 0;
			QuestManager.instance().updateDailyBonusCount();
			synchronized (showingDialog) {
				showingDialog = false;
			}
			
		} else {
				boolean showingAd = false;
				if (GameContext.instance().ads!=null) {
					StormHashMap adDictionary = (StormHashMap) GameContext.instance().ads.get("dialog");
					if (adDictionary!=null) {
						ArrayList<PromotionAdDialog> array = (ArrayList<PromotionAdDialog>) adDictionary.get("ads");
						if (array!=null && !array.isEmpty()) {
							
							for (PromotionAdDialog adModel : array) {
								if (adModel==null || !adModel.isReady()) {
									continue;
								}
								PromotionAdDialogView adDialog;
								adDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), adModel);
								adDialog.refresh();
								adDialog.show();
								showingAd = true;
								break;
							}
							// The ad list is cleared even when no ad was ready, so dialog ads are
							// offered only on this one pass.
							array.clear();
							
							if (showingAd) {
								if (!pendingMandatoryNotices.isEmpty()) {
									startTimer();
								}
								synchronized (showingDialog) {
									showingDialog = false;
								}
								return;
							}
						}
					}
				}
				
				if (pendingMandatoryNotices.size() > 0) {
					// The notice is removed before its type is checked. A sale or gift-sale notice
					// seen while no product info is loaded, or a quest intro whose quest is not
					// new, is dropped without a dialog.
					Object pendingMandatoryNotice = pendingMandatoryNotices.remove(0);
					if (pendingMandatoryNotice instanceof LimitedTimeItemNotice) {
						LimitedTimeItemNotice notice = (LimitedTimeItemNotice)pendingMandatoryNotice;
						LimitedTimeItemDialogView dialogView = new LimitedTimeItemDialogView(currentActivity(), notice);
						dialogView.show();
					} else if (pendingMandatoryNotice instanceof AnnouncementNotice) {
						AnnouncementNotice notice = (AnnouncementNotice) pendingMandatoryNotice;
						AnnouncementDialogView view = new AnnouncementDialogView(currentActivity(), notice);
						view.show();
					} else if (pendingMandatoryNotice instanceof MandatoryNotice) {
						MandatoryNotice notice = (MandatoryNotice) pendingMandatoryNotice;
						// A notice with text and a button uses a message dialog built from its
						// button fields; a notice with no text, or with text but no button, goes
						// to the mandatory dialog.
						if (notice.text != null && notice.text.length() > 0) {
							if (!notice.hasButton) {
								showMandatoryDialog(notice);
							} else {
								MessageDialogView msgView = MessageDialogView.getView(currentActivity(), "header_success.png", 
										notice.text, notice.buttonText, notice.buttonImage, notice.action);
								msgView.show();
							}
						} else {
							showMandatoryDialog(notice);
						}
					} else if (GameContext.instance().androidMarketProductInfos!=null
							&&!GameContext.instance().androidMarketProductInfos.isEmpty() && (pendingMandatoryNotice instanceof SaleNotice || pendingMandatoryNotice instanceof GiftSaleNotice)) {
						if (pendingMandatoryNotice instanceof SaleNotice) {
							SaleNotice notice = (SaleNotice) pendingMandatoryNotice;
							SaleDialogView view = new SaleDialogView(currentActivity(), notice);
							view.show();
						} else if (pendingMandatoryNotice instanceof GiftSaleNotice){
							GiftSaleNotice notice = (GiftSaleNotice)pendingMandatoryNotice;
							GiftSaleDialogView view = new GiftSaleDialogView(currentActivity(), notice);
							view.show();
						}
					} else if (pendingMandatoryNotice instanceof QuestIntroNotice) {
						QuestIntroNotice notice = (QuestIntroNotice)pendingMandatoryNotice;
						if(notice.quest.isNew()){
							QuestAlertDialogView dialog = new QuestAlertDialogView(this, notice.quest);
							dialog.show();
						}
					} else if (pendingMandatoryNotice instanceof QuestCompletionNotice) {
						QuestCompletionNotice notice = (QuestCompletionNotice)pendingMandatoryNotice;
						QuestCompleteDialogView dialog = new QuestCompleteDialogView(this, notice.quest);
						dialog.show();
					}
				}
				// The timer stops once the queue is empty; otherwise it is kept or restarted so
				// that the next notice shows on a later tick.
				if (pendingMandatoryNotices.isEmpty()) {
					cancelTimer();
				} else {
					startTimer();
				}
				synchronized (showingDialog) {
					showingDialog = false;
				}
			}
		 } else {
			startTimer();
			synchronized (showingDialog) {
						showingDialog = false;
					}
		 }
	}

	@Override
	public void loadSound() {
		// Each clip is loaded at priority 1, and its returned id is kept both in a static field
		// and under its name in loadedSounds. The flag is turned on only after all four loads have
		// been requested, and canPlaySound checks it.
		super.loadSound();
		
		toolsSlideSound = soundPool.load(this, R.raw.action_menu_slide_in, 1);//"action_menu_slide_in"
		loadedSounds.put("action_menu_slide_in", toolsSlideSound);
		menuSlideOutSound = soundPool.load(this, R.raw.main_menu_slide_out, 1);//"main_menu_slide_out"
		loadedSounds.put("main_menu_slide_out", menuSlideOutSound);		
		menuSlideInSound = soundPool.load(this, R.raw.main_menu_slide_in, 1); //"main_menu_slide_in"
		loadedSounds.put("main_menu_slide_in", menuSlideInSound);		
		menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);//"main_menu_flip"
		loadedSounds.put("main_menu_flip", menuFlipOverSound);
		ConfigManager.instance().turnOn("SOUNDS_LOADED");
	}
	
	/**
	 * Reads through instance(), so it needs onCreate to have run.
	 */
	public static SharedPreferences preferences() {
		return instance().preferences;
	}
	
	public static String TIME_TAG = "S8Time";
	public static String MEMORY_TAG = "S8Memory";
	private static long timerStart = System.nanoTime();
	private static long timerLast = System.nanoTime();
	public static String getTime() {
		// Drops the first seven digits of the millisecond clock; for 1234567890123 it returns
		// "890123".
		return String.valueOf(System.currentTimeMillis()).substring(7);
	}
	
	public static void printInfo(String msg) {
	}
	
		public static void markTime(String label) {
		}
		
	    public static float getMem() {
	        // Bytes of native heap divided by 1024*1024 gives mebibytes; 3145728 bytes gives 3.0.
	        return Debug.getNativeHeapAllocatedSize()/(1024f * 1024f);
		}
	    
	    public static void printMemUsage(String nextStep){
	    	Log.d(MEMORY_TAG, nextStep + " Time: " + getTime() + " Native Heap: " + getMem()); 
	    } 
	    
	public boolean canPlaySound() {
	 	ConfigManager conf = ConfigManager.instance();
      // Sound plays only once the sounds are loaded, user info exists and the user has effects
      // sound turned on.
      return (conf.boolValue("SOUNDS_LOADED") && GameContext.instance().userInfo!=null && GameContext.instance().userInfo.isEffectsSoundEnabled());
	}
}
