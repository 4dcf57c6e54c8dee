/*
 * A value holder for one session-setup payload: a server random string plus three nested groups
 * for a time-stamp pair, a session key with its mapping list, and a data string paired with a
 * follow-up random string. Every leaf value is a String, and nothing is parsed or checked here.
 * The three groups are non-static inner classes, so each of their instances needs an enclosing
 * SessionKeyMappingListData.
 */
package com.obririx.blelock.bean;

public class SessionKeyMappingListData {

    /**
     * Kept as text exactly as received, with no length or format check.
     */
    private String serverRandomStr;

    /**
     * Stays null until set. Callers must check it before reading uTime or utc.
     */
    private TimeStampVerify timeStampVerifyVO;

    /**
     * Stays null until set, like the other two nested groups.
     */
    private SessionKeyMappingList sessionKeyAndMappingListVO;

    private SmcCrypt smcCryptVO;

    public String getServerRandomStr() {
        return serverRandomStr;
    }

    public void setServerRandomStr(String serverRandomStr) {
        this.serverRandomStr = serverRandomStr;
    }

    public SessionKeyMappingList getSessionKeyAndMappingListVO() {
        return sessionKeyAndMappingListVO;
    }

    public void setSessionKeyAndMappingListVO(SessionKeyMappingList sessionKeyAndMappingListVO) {
        this.sessionKeyAndMappingListVO = sessionKeyAndMappingListVO;
    }

    public TimeStampVerify getTimeStampVerifyVO() {
        return timeStampVerifyVO;
    }

    public void setTimeStampVerifyVO(TimeStampVerify timeStampVerifyVO) {
        this.timeStampVerifyVO = timeStampVerifyVO;
    }

    public SmcCrypt getSmcCryptVO() {
        return smcCryptVO;
    }

    public void setSmcCryptVO(SmcCrypt smcCryptVO) {
        this.smcCryptVO = smcCryptVO;
    }

    /**
     * Pairs an opaque data string with a follow-up random string. The two are stored and returned
     * unchanged.
     */
    public class SmcCrypt {

        private String followRandomStr;

        private String data;


        public String getFollowRandomStr() {
            return followRandomStr;
        }

        public void setFollowRandomStr(String followRandomStr) {
            this.followRandomStr = followRandomStr;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Two time values held as strings. Converting them to numbers or comparing them is left to the
     * caller.
     */
    public class TimeStampVerify {
        private String uTime;

        private String utc;

        /**
         * The getter is named with a lowercase u after "get", so bean introspection sees the
         * property as uTime.
         */
        public String getuTime() {
            return uTime;
        }

        public void setuTime(String uTime) {
            this.uTime = uTime;
        }

        public String getUtc() {
            return utc;
        }

        public void setUtc(String utc) {
            this.utc = utc;
        }
    }

    /**
     * Holds the session key and its mapping list side by side as raw strings.
     */
    public class SessionKeyMappingList {

        private String sessionKey;

        private String mappingList;


        public String getMappingList() {
            return mappingList;
        }

        public void setMappingList(String mappingList) {
            this.mappingList = mappingList;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }
    }
}
