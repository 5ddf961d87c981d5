/*
 * Checks the Report screen. Its buttons ask other apps for a camera photo (btn1), a video (btn2)
 * or a gallery pick (btn4), and btn3 writes plain mail. Each result is offered through a chooser
 * as a SEND intent to the desk address with a fixed subject. answer taps a button, takes the
 * intent the screen started and feeds a result back to the screen through Robolectric's
 * receiveResult. assertMailed takes the intent wrapped by the chooser through Ui.chosen and checks
 * its action, recipients, subject and attachment.
 */
package com.alvavo.news.glasslavonije;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReportTest extends OnDevice {

    /**
     * Compared as a whole array, so the mail must carry exactly this one recipient.
     */
    private static final String[] DESK = {"news.tips@newsdesk.example"};

    /** Taps the button and answers the request that it started with the given result. */
    private static Intent answer(Report report, int button, int resultCode, Intent result) {
        // The tap must come first so the request is recorded. receiveResult then matches this
        // exact intent to its request and delivers the result to the screen.
        report.findViewById(button).performClick();
        Intent asked = Host.nextStarted();
        shadowOf(report).receiveResult(asked, resultCode, result);
        return asked;
    }

    private static void assertMailed(Uri attachment) {
        // For plain mail EXTRA_STREAM is absent, so the stream read returns null, which matches
        // the null that is passed in.
        Intent mail = Ui.chosen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(DESK, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Moja vijest", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(attachment, mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPhotoFromTheCameraIsMailedToTheDesk() {
        Report report = Host.start(Report.class, null);
        // The camera answers with no data intent, because the photo goes to the location given in
        // EXTRA_OUTPUT.
        Intent camera = answer(report, R.id.btn1, Activity.RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        // The name must be "IMG_", then eight digits, an underscore, six digits and ".jpg", in the
        // public DCIM directory. The failure message shows the actual path.
        assertTrue(photo.getPath(), photo.getPath().startsWith(dcim + "/IMG_")
                && photo.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The first broadcast of the test must be a media scan request, sent once the photo is
        // taken.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertMailed(photo);
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsMailed() {
        Report report = Host.start(Report.class, null);
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        // The picked URI comes back as the result's data. It must reach the mail unchanged, even
        // though it is an internal media URI while the request named the external one.
        Intent pick = answer(report, R.id.btn4, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertMailed(picked);
    }

    @Test
    public void aVideoIsAskedForOnlyWhereAnAppTakesItAndIsMailed() {
        Report report = Host.start(Report.class, null);
        // No app yet resolves ACTION_VIDEO_CAPTURE, so tapping btn2 must start nothing.
        report.findViewById(R.id.btn2).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ResolveInfo videoApp = new ResolveInfo();
        videoApp.activityInfo = new ActivityInfo();
        videoApp.activityInfo.packageName = "camera.app";
        videoApp.activityInfo.name = "camera.app.Video";
        // Registering an activity for the capture action makes the package manager report an app,
        // so the second tap does start the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), videoApp);
        Uri video = Uri.parse("content://media/external/video/media/3");
        Intent asked = answer(report, R.id.btn2, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.getAction());
        assertMailed(video);
    }

    @Test
    public void aCancelledCaptureSendsNothing() {
        Report report = Host.start(Report.class, null);
        // A cancelled camera result must start no chooser.
        answer(report, R.id.btn1, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void plainMailGoesToTheDeskWithoutAttachment() {
        Report report = Host.start(Report.class, null);
        report.findViewById(R.id.btn3).performClick();
        assertMailed(null);
    }
}
