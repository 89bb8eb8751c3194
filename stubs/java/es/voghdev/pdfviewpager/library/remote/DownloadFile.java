// Stand-in for pdfviewpager's DownloadFile (es.voghdev.pdfviewpager): only its Listener, which the
// app implements to hear how a download by RemotePDFViewPager went.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
