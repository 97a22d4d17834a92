package app.community;

import app.notice.NoticeRepository;

// Assigns the injected repository to the fragment
public final class NoticeRepositoryInjector {
    /**
     * Sets the field directly. fetchNotices needs it set before it runs.
     */
    public static void setUserRepository(NoticeListFragment instance, NoticeRepository userRepository) {
        instance.userRepository = userRepository;
    }
}
