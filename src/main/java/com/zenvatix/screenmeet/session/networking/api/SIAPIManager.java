/*
 * Wraps each server call for the app's account, meeting and billing flows in a request object.
 * Each request's response and failure handlers update local storage, then report to a callback the
 * caller supplies. setContext must run before any other method: it stores the Android context,
 * builds the preferences wrapper and thread pool, and fetches the DAOs from the shared database
 * session. Sign-in, sign-up and Google sign-up leave the user table holding just the returned
 * user, and isLogged, authType, discoverAPIConfiguration and logout read its first row.
 * Preferences remember the last signed-in email, so user settings are cleared only when a
 * different account signs in.
 */
package com.zenvatix.screenmeet.session.networking.api;

import android.content.Context;
import android.util.Log;

import com.zenvatix.screenmeet.events.IntentBroadcaster;
import com.zenvatix.screenmeet.model.EndpointInfo;
import com.zenvatix.screenmeet.model.EndpointInfoDao;
import com.zenvatix.screenmeet.model.Plan;
import com.zenvatix.screenmeet.model.PlanDao;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.model.ShareWordingDao;
import com.zenvatix.screenmeet.model.SubscriptionDao;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.model.UserDao;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEvent;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.networking.SIAnalyticRequest;
import com.zenvatix.screenmeet.session.networking.SICanUseGooglePlayRequest;
import com.zenvatix.screenmeet.session.networking.SIDiscoverEndpointInfoRequest;
import com.zenvatix.screenmeet.session.networking.SIGetAndroidPlansRequest;
import com.zenvatix.screenmeet.session.networking.SIGoogleAuthRequest;
import com.zenvatix.screenmeet.session.networking.SIGooglePlayActivatePlanRequest;
import com.zenvatix.screenmeet.session.networking.SILoginRequest;
import com.zenvatix.screenmeet.session.networking.SISetRoomNameRequest;
import com.zenvatix.screenmeet.session.networking.SIShareWordingRequest;
import com.zenvatix.screenmeet.session.networking.SISignupRequest;
import com.zenvatix.screenmeet.session.networking.SIUpdateProfileRequest;
import com.zenvatix.screenmeet.session.networking.api.authtype.SI_AUTH_TYPE;
import com.zenvatix.screenmeet.session.networking.api.status.SIGoogleStatus;
import com.zenvatix.screenmeet.session.networking.api.status.SISetRoomNameStatus;
import com.zenvatix.screenmeet.session.networking.api.status.SISignupStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SIAPIManager {
    /**
     * Holder is loaded only when sharedManager first runs, and the JVM initializes a class once,
     * so INSTANCE is created lazily and only once without locking.
     */
    private static class Holder {
        static final SIAPIManager INSTANCE = new SIAPIManager();
    }

    public static SIAPIManager sharedManager() {
        return Holder.INSTANCE;
    }

    /**
     * Set in setContext; every request is executed with this context, so it must be set before any
     * call.
     */
    private Context context;
    private UserPreferences mUserPref;

    private String temporaryEmail;
    private String temporaryPassword;

    private static final String TAG = SIAPIManager.class.getName();

    /**
     * Broadcast by getShareWording after each successful response, whether or not wording came
     * back.
     */
    public static String ROOM_NAME_CHANGE = "com.zenvatix.screenmeet.SIAPIManager.ROOM_NAME_CHANGE";

    /**
     * Calling this again replaces the pool: the old executor is shut down, which lets its queued
     * tasks finish but refuses new ones, and the DAOs are fetched again.
     */
    public void setContext(final Context context) {
        this.context = context;
        this.mUserPref = new UserPreferences(context);

        final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        if (this.executor != null) {
            this.executor.shutdown();
        }
        // With 4 processors the pool keeps 5 core threads and may grow to 9. ThreadPoolExecutor
        // adds threads past the core count only once the 128-slot queue is full. With a full queue
        // and 9 busy threads, a further submission is rejected with RejectedExecutionException
        // under the default policy.
        final int CORE_POOL_SIZE = CPU_COUNT + 1;
        final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        // A zero keep-alive lets threads above the core size end as soon as they go idle.
        final int KEEP_ALIVE = 0;
        this.executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(128));

        setupDao();
    }

    private ExecutorService executor = null;

    private void setupDao() {
        this.userDao = SIDaoSession.sharedSession().getUserDao();
        this.endpointInfoDao = SIDaoSession.sharedSession().getEndpointInfoDao();
        this.shareWordingDao = SIDaoSession.sharedSession().getShareWordingDao();
        this.planDao = SIDaoSession.sharedSession().getPlanDao();
    }

    UserDao userDao;
    EndpointInfoDao endpointInfoDao;
    ShareWordingDao shareWordingDao;
    PlanDao planDao;
    SubscriptionDao subscriptionDao;

    /**
     * Sends the events on this manager's pool; the callback learns only success or failure, and
     * the server's message and status are dropped.
     */
    public void sendAnalyticEvents(ArrayList<SIAnalyticEvent> events, final SISimpleCallback callback) {
        SIAnalyticRequest analyticRequest = new SIAnalyticRequest() {
            @Override
            public void onResponse(Object object) {
                callback.success();
                Log.v("SI", "Sent");
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure();
                Log.v("SI", "Did not send");
            }
        };

        analyticRequest.setEvents(events);
        analyticRequest.executeOnExecutor(this.context, this.executor);
    }

    /**
     * A null username or password sends the request without either credential, because both
     * setters are skipped.
     */
    public void signIn(String username, String password, final SIAuthenticationCallback callback) {
        this.temporaryPassword = password;
        SILoginRequest loginRequest = new SILoginRequest() {
            @Override
            public void onResponse(Object object) {
                User user = (User) object;
                // Deleting first leaves the returned user as the only stored row, which the
                // first-row reads in this class rely on.
                userDao.deleteAll();
                userDao.insertOrReplace(user);
                // Old settings are cleared before updateSettings runs, so the signed-in user's
                // settings are applied after any wipe instead of being erased by it.
                clearOldSettings(user);
                ProjectionSession.sharedSession().settings.updateSettings(user);
                callback.success(user);
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };

        if (username != null && password != null) {
            loginRequest.setName(username);
            loginRequest.setPassword(password);
        }

        // Sign-in runs through execute(context) rather than this manager's pool, as do sign-up,
        // Google sign-in and discovery.
        loginRequest.execute(this.context);
    }

    /**
     * Example: if account A was last stored and account B signs in, user settings are cleared, B's
     * email becomes the last email and the trial dialog date is set to now; A signing in again
     * changes nothing.
     */
    private void clearOldSettings(User user) {
        if (userDao != null && !mUserPref.getLastUserEmail().equals(user.getEmail())) {
            ProjectionSession.sharedSession().settings.clearUserSettings();
            mUserPref.setLastUserEmail(user.getEmail());
            mUserPref.setTrialDialogShowDate(System.currentTimeMillis());
        }
    }

    public void signUp(final String email, String name, String password, String confirmPassword, final SIAuthenticationCallback callback) {
        this.temporaryEmail = email;
        this.temporaryPassword = password;
        SISignupRequest signupRequest = new SISignupRequest() {
            @Override
            public void onResponse(Object object) {
                SISignupStatus signUpStatus = (SISignupStatus) object;
                // A parsed response that reports failure reaches the callback as the server
                // feedback with status code 0.
                if (signUpStatus.isSuccess()) {
                    User user = (User) signUpStatus.getResponse();
                    // Storage is skipped when no user came back, but success still fires with that
                    // null user.
                    if (user != null) {
                        userDao.deleteAll();
                        userDao.insertOrReplace(user);
                        clearOldSettings(user);
                    }
                    callback.success((User) signUpStatus.getResponse());
                }
                else {
                    callback.failure(signUpStatus.getFeedback(), 0);
                }
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };
        signupRequest.setEmail(email);
        signupRequest.setName(name);
        signupRequest.setPassword(password);
        signupRequest.setConfirmPassword(confirmPassword);
        // The install referrer is sent as the affiliate code only when it has non-blank text.
        String referer = ProjectionSession.sharedSession().settings.getInstallReferrer();
        if ((referer != null) && (referer.trim().length() > 0)) {
            signupRequest.setAffiliateCode(referer);
        }
        signupRequest.execute(this.context);
    }

    /**
     * Unlike sign-in, the returned user is not written to the user table; only the caller receives
     * it. Null password fields are left off the request.
     */
    public void updateProfile(String email, String name, String password, String confirmPassword, final SIAuthenticationCallback callback) {
        SIUpdateProfileRequest updateProfileRequest = new SIUpdateProfileRequest() {
            @Override
            public void onResponse(Object object) {
                SISignupStatus signUpStatus = (SISignupStatus) object;
                if (signUpStatus.isSuccess()) {
                    User response = (User) signUpStatus.getResponse();
                    if (response != null) {
                        // Keep the stored bearer token when the response carries none
                        User user = SIDaoSession.sharedSession().getUser();
                        if (user != null && user.getBearer() != null) {
                            String bearer = user.getBearer();
                            // Only a missing token is filled; a token the server returns is kept
                            // as is for the caller.
                            if (response.getBearer() == null) {
                                response.setBearer(bearer);
                            }
                        }
                    }
                    callback.success((User) signUpStatus.getResponse());
                }
                else {
                    callback.failure(signUpStatus.getFeedback(), 0);
                }
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };
        updateProfileRequest.setEmail(email);
        updateProfileRequest.setName(name);
        if (password != null) {
            updateProfileRequest.setPassword(password);
        }
        if (confirmPassword != null) {
            updateProfileRequest.setConfirmPassword(confirmPassword);
        }
        updateProfileRequest.executeOnExecutor(this.context, this.executor);
    }

    public void authenticateWithGoogle(String token, final SIGoogleAuthenticationCallback callback) {
        SIGoogleAuthRequest authRequest = new SIGoogleAuthRequest() {
            @Override
            public void onResponse(Object object) {
                SIGoogleStatus googleStatus = (SIGoogleStatus) object;
                if (googleStatus.isSuccess()) {
                    User user = (User) googleStatus.getResponse();
                    // An "exists" action leaves the stored user untouched, while any other
                    // successful action replaces it; the callback gets the user and action either
                    // way.
                    if (!googleStatus.getAction().equals("exists")) {
                        if (user != null) {
                            userDao.deleteAll();
                            userDao.insertOrReplace(user);
                            clearOldSettings(user);
                        }
                    }
                    callback.success((User) googleStatus.getResponse(), googleStatus.getAction());
                }
                else {
                    callback.failure(googleStatus.getFeedback());
                }
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist);
            }
        };

        authRequest.setGoogleToken(token);
        authRequest.execute(this.context);
    }

    /**
     * A parsed response that reports failure reaches the callback as its feedback with status code
     * 0.
     */
    public void setRoomName(String name, final SISetRoomNameCallback callback) {
        SISetRoomNameRequest setRoomNameRequest = new SISetRoomNameRequest() {
            @Override
            public void onResponse(Object object) {
                SISetRoomNameStatus status = (SISetRoomNameStatus) object;
                if (status.isSuccess()) {
                    callback.success();
                }
                else {
                    callback.failure(status.getFeedback(), 0);
                }
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };
        setRoomNameRequest.setRoomName(name);
        setRoomNameRequest.executeOnExecutor(this.context, this.executor);
    }

    /**
     * The callback may be null; a response still updates storage and sends the broadcast.
     */
    public void getShareWording(final SIShareWordingCallback callback) {
        SIShareWordingRequest shareWordingRequest = new SIShareWordingRequest() {
            @Override
            public void onResponse(Object object) {
                ShareWording shareWording = (ShareWording) object;
                // A null wording leaves the stored wording as it was.
                if (shareWording != null) {
                    shareWordingDao.deleteAll();
                    shareWordingDao.insertOrReplace(shareWording);
                }
                if (callback != null) {
                    callback.success(shareWording);
                }
                // ROOM_NAME_CHANGE goes out on every successful response, after the callback;
                // failures send nothing.
                IntentBroadcaster.send(ROOM_NAME_CHANGE);
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                if (callback != null) {
                    callback.failure(gist, statusCode);
                }
            }
        };

        shareWordingRequest.executeOnExecutor(this.context, this.executor);
    }

    /**
     * Requires a stored user: get(0) on an empty list throws IndexOutOfBoundsException, so call
     * only once isLogged returns true.
     */
    public void discoverAPIConfiguration(final SIInitiateMeetingCallback callback) {
        SIDiscoverEndpointInfoRequest discoverRequest = new SIDiscoverEndpointInfoRequest() {
            @Override
            public void onResponse(Object object) {
                EndpointInfo endpointInfo = (EndpointInfo) object;
                // The discovered endpoint info replaces any earlier entry.
                endpointInfoDao.deleteAll();
                endpointInfoDao.insertOrReplace(endpointInfo);
                callback.success();
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };

        List<User> allUsers = this.userDao.loadAll();
        User latestUser = allUsers.get(0);

        discoverRequest.setHostClientId(latestUser.getId());
        discoverRequest.execute(this.context);
    }

    public void getAvailablePlans(final SIAvailablePlansCallback callback) {
        SIGetAndroidPlansRequest plansRequest = new SIGetAndroidPlansRequest() {
            @Override
            public void onResponse(Object object) {
                // The response is cast unchecked to a list of plans and passed on without being
                // stored.
                ArrayList<Plan> plans = (ArrayList<Plan>) object;
                callback.success(plans);
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure(gist, statusCode);
            }
        };

        plansRequest.executeOnExecutor(this.context, this.executor);
    }

    public void canUseGooglePlay(final SISimpleCallback callback) {
        SICanUseGooglePlayRequest canUseGooglePlayRequest = new SICanUseGooglePlayRequest() {
            @Override
            public void onResponse(Object object) {
                // The response unboxes to a boolean; false and a request failure both reach the
                // same failure callback.
                boolean canUse = (boolean) object;
                if (canUse) {
                    callback.success();
                }
                else {
                    callback.failure();
                }

            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure();
            }
        };
        canUseGooglePlayRequest.executeOnExecutor(this.context, this.executor);
    }

    /**
     * Sends the purchase details on the pool; any failure reaches the callback without its message
     * or status.
     */
    public void activateGooglePlayPlan(String SKU, String purchaseToken, String orderId, final SISimpleCallback callback) {
        SIGooglePlayActivatePlanRequest activatePlanRequest = new SIGooglePlayActivatePlanRequest() {
            @Override
            public void onResponse(Object object) {
                callback.success();
            }

            @Override
            public void onFailure(String gist, int statusCode) {
                callback.failure();
            }
        };
        activatePlanRequest.setSKU(SKU);
        activatePlanRequest.setPurchaseToken(purchaseToken);
        activatePlanRequest.setOrderId(orderId);
        activatePlanRequest.executeOnExecutor(this.context, this.executor);
    }

    /**
     * Counts stored users; true means at least one row exists.
     */
    public boolean isLogged() {
        ArrayList<User> allUsers = (ArrayList<User>) this.userDao.loadAll();
        return allUsers.size() > 0;
    }

    /**
     * Reads the first stored user: auth type 0 maps to default and 1 to Google; any other value,
     * or no user, also gives default.
     */
    public SI_AUTH_TYPE authType() {
        ArrayList<User> allUsers = (ArrayList<User>) this.userDao.loadAll();
        if (allUsers.size() > 0) {
            User theUser = allUsers.get(0);
            if (theUser.getAuthType() == 0) return SI_AUTH_TYPE.SI_AUTH_DEFAULT;
            else if (theUser.getAuthType() == 1) return SI_AUTH_TYPE.SI_AUTH_GOOGLE;
        }

        return SI_AUTH_TYPE.SI_AUTH_DEFAULT;
    }

    /**
     * The email is saved before the delete because afterwards no user row is left to read it from;
     * a later sign-in by the same account then keeps its settings in clearOldSettings.
     */
    public void logout() {
        saveLastUserEmail();
        this.userDao.deleteAll();
    }

    /**
     * Only the first row's email is recorded; an empty table leaves the preference unchanged.
     */
    private void saveLastUserEmail() {
        final List<User> listOfUsers = this.userDao.loadAll();

        if (listOfUsers.size() > 0) {
            final User oldUser = listOfUsers.get(0);

            if (oldUser != null) {
                mUserPref.setLastUserEmail(oldUser.getEmail());
            }
        }
    }
}
