package cn.garmevio.photo.data.event;

/**
 * A template row's tap: url is the link that ContainerFragment hands to LinkNavigator.
 */
public class TemplateRouterEvent {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
