package in.gov.daltafen.cscapp.Services;

import in.gov.daltafen.cscapp.model.notice.Notice;

import java.util.List;

/**
 * EventBus event carrying the full stored notice list from MyService.
 */
public class NoticeList {
    List<Notice> notices;

    public NoticeList(List<Notice> notices) {
        this.notices = notices;
    }

    public List<Notice> getNotices() {
        return notices;
    }
}
