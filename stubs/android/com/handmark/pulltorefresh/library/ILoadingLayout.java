// Stand-in for Chris Banes' PullToRefresh ILoadingLayout (no registry serves the library as a jar): the header's label setter that callers reach through getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Sets the secondary line of the header, e.g. the time of the last update. */
    void setLastUpdatedLabel(CharSequence label);
}
