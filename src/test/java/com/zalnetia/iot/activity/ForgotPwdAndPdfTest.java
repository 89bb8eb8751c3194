package com.zalnetia.iot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdAndPdfTest extends AppTestBase {

    @Test
    public void forgotPasswordSendsTheResetMailAndCloses() {
        LoginActivity login = startToLogin(null);
        login.findViewById(R.id.forgotPwdTv).performClick();
        ForgotPwdActivity forgot = launch(ForgotPwdActivity.class, nextStarted(login, ForgotPwdActivity.class));

        submit(forgot, "demo", "user@example.com");
        String sent = app.getString(R.string.FGP_Hint_CheckEMail);
        waitFor("the mail hint", () -> dialogShows(sent));
        clickInDialog(app.getString(R.string.ok));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordChecksItsFieldsAndShowsTheServersError() {
        ForgotPwdActivity forgot = launch(ForgotPwdActivity.class, new Intent(app, ForgotPwdActivity.class));
        submit(forgot, "", "user@example.com");
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.projectErrorTv).getVisibility());
        submit(forgot, "demo", "");
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.projectErrorTv).getVisibility());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.accountErrorTv).getVisibility());
        assertNull("no request under way", latestDialog());

        submit(forgot, "demo", "nobody@example.com");
        waitFor("the server's message", () -> dialogShows("account not found"));
        clickInDialog(app.getString(R.string.ok));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void termsAndPrivacyOpenTheirPdfsWhichAreDownloadedAndShown() {
        LoginActivity login = startToLogin(null);
        login.findViewById(R.id.termTv).performClick();
        Intent terms = nextStarted(login, PdfViewActivity.class);
        assertEquals(app.getString(R.string.ACC_Title_Statement), terms.getStringExtra("title"));
        assertEquals(app.getString(R.string.terms_url), terms.getStringExtra("url"));
        login.findViewById(R.id.privacyTv).performClick();
        Intent privacy = nextStarted(login, PdfViewActivity.class);
        assertEquals(app.getString(R.string.ACC_Title_Privacy), privacy.getStringExtra("title"));
        assertEquals(app.getString(R.string.privacy_url), privacy.getStringExtra("url"));

        // the string names the real host; the same file is fetched from the stand-in
        PdfViewActivity pdf = launch(PdfViewActivity.class, terms.putExtra("url", cloud.url() + "/terms.pdf"));
        assertEquals(app.getString(R.string.ACC_Title_Statement),
                ((TextView) pdf.findViewById(R.id.titleTv)).getText().toString());
        ViewGroup layout = pdf.findViewById(R.id.layout);
        waitFor("the PDF pages", () -> layout.getChildCount() > 0);
        ViewPager pager = (ViewPager) layout.getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(new String(readAll(new File(app.getCacheDir(), "terms.pdf"))).startsWith("%PDF-"));

        pdf.findViewById(R.id.backIv).performClick();
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void aPdfThatCannotBeFetchedIsReported() {
        PdfViewActivity pdf = launch(PdfViewActivity.class, new Intent(app, PdfViewActivity.class)
                .putExtra("title", "x").putExtra("url", cloud.url() + "/missing.pdf"));
        waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals(0, ((ViewGroup) pdf.findViewById(R.id.layout)).getChildCount());
    }

    private static void submit(ForgotPwdActivity forgot, String project, String account) {
        ((TextView) forgot.findViewById(R.id.projectEt)).setText(project);
        ((TextView) forgot.findViewById(R.id.accountEt)).setText(account);
        forgot.findViewById(R.id.confirmBt).performClick();
        idle();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = latestDialog();
        return dialog != null && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
