// Stand-in for the Pollfish survey SDK's Params, its Builder and the listener types it takes.
package com.pollfish.builder;

public class Params {

    public interface PollfishClosedListener { void onPollfishClosed(); }
    public interface PollfishOpenedListener { void onPollfishOpened(); }
    public interface PollfishSurveyCompletedListener { void onPollfishSurveyCompleted(SurveyInfo surveyInfo); }
    public interface PollfishSurveyNotAvailableListener { void onPollfishSurveyNotAvailable(); }
    public interface PollfishSurveyReceivedListener { void onPollfishSurveyReceived(SurveyInfo surveyInfo); }
    public interface PollfishUserNotEligibleListener { void onUserNotEligible(); }
    public interface PollfishUserRejectedSurveyListener { void onUserRejectedSurvey(); }

    public interface SurveyInfo {
        Integer getSurveyCPA();
        String getSurveyClass();
        Integer getSurveyLOI();
        Integer getSurveyIR();
        String getRewardName();
        Integer getRewardValue();
    }

    public final String apiKey;
    public boolean rewardMode;
    public String requestUUID;
    public boolean releaseMode;
    public PollfishClosedListener pollfishClosedListener;
    public PollfishOpenedListener pollfishOpenedListener;
    public PollfishSurveyCompletedListener pollfishSurveyCompletedListener;
    public PollfishSurveyNotAvailableListener pollfishSurveyNotAvailableListener;
    public PollfishSurveyReceivedListener pollfishSurveyReceivedListener;
    public PollfishUserNotEligibleListener pollfishUserNotEligibleListener;
    public PollfishUserRejectedSurveyListener pollfishUserRejectedSurveyListener;

    private Params(String apiKey) {
        this.apiKey = apiKey;
    }

    public static class Builder {

        private final Params params;

        public Builder(String apiKey) {
            params = new Params(apiKey);
        }

        public Builder rewardMode(boolean value) {
            params.rewardMode = value;
            return this;
        }

        public Builder requestUUID(String value) {
            params.requestUUID = value;
            return this;
        }

        public Builder releaseMode(boolean value) {
            params.releaseMode = value;
            return this;
        }

        public Builder pollfishClosedListener(PollfishClosedListener listener) {
            params.pollfishClosedListener = listener;
            return this;
        }

        public Builder pollfishOpenedListener(PollfishOpenedListener listener) {
            params.pollfishOpenedListener = listener;
            return this;
        }

        public Builder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            params.pollfishSurveyCompletedListener = listener;
            return this;
        }

        public Builder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            params.pollfishSurveyNotAvailableListener = listener;
            return this;
        }

        public Builder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            params.pollfishSurveyReceivedListener = listener;
            return this;
        }

        public Builder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            params.pollfishUserNotEligibleListener = listener;
            return this;
        }

        public Builder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener listener) {
            params.pollfishUserRejectedSurveyListener = listener;
            return this;
        }

        public Params build() {
            return params;
        }
    }
}
