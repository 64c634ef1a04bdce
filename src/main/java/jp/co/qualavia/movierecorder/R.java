package jp.co.qualavia.movierecorder;

// Custom R class

public final class R {
    private R() {
    }

    /**
     * アプリ名.
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820586;
    }
}
