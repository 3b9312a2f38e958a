package unnamed;

/** The reply to REGISTER_MT_TOURNAMENT, Message 2792. */
public class MttRegisterResponse {
    /**
     * (Gson model) success, the tournament and its registrations now, whether to set the start
     * alarm (and the multi-level one), the entry fee paid, or the error.
     */
    public static class Data {
        private boolean success;
        private Long mttid;
        private int numRegistrations;
        private boolean setAlarm;
        private boolean setMultiLevelAlarm;
        private int entryFee;
        private String error;

        public boolean getSuccess() { return success; }

        public Long getMttid() { return mttid; }

        public int getNumRegistrations() { return numRegistrations; }

        public boolean getSetAlarm() { return setAlarm; }

        public boolean getSetMultiLevelAlarm() { return setMultiLevelAlarm; }

        public int getEntryFee() { return entryFee; }

        public String getError() { return error; }
    }
}
