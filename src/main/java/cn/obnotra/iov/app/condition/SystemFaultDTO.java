package cn.obnotra.iov.app.condition;

import java.io.Serializable;

/**
 * 系统故障: one fault of a checked system, its title and description. Lists of it go to
 * SystemFaultActivity as an extra.
 */
public class SystemFaultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String systemTitle;
    private String systemContent;

    public String getSystemTitle() {
        return systemTitle;
    }

    public void setSystemTitle(String systemTitle) {
        this.systemTitle = systemTitle;
    }

    public String getSystemContent() {
        return systemContent;
    }

    public void setSystemContent(String systemContent) {
        this.systemContent = systemContent;
    }
}
