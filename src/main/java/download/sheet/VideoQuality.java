/*
 * Built by parseJson for each usable quality entry, from its type, URL and title.
 */
package download.sheet;

public class VideoQuality {

    public VideoQuality(String type, String url, String title) {
    }
}
