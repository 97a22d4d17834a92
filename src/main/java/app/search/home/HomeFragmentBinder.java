/*
 * Gives SearchHomeFragment its notice repository by writing the dataSource field directly.
 */
package app.search.home;

import app.notice.NoticeRepository;

public final class HomeFragmentBinder {

    public static void injectDataSource(SearchHomeFragment homeFragment, NoticeRepository noticeRepository) {
        homeFragment.dataSource = noticeRepository;
    }
}
