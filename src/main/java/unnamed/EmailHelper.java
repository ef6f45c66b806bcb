/*
 * Static helpers that build Intents and start them. Most launches go through start, which turns a
 * missing handler into a short toast instead of a crash. Store links try the store-app scheme
 * first and fall back to the web address. formatColor is unrelated to Intents and only normalises
 * a colour string.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Hands links, store pages, mails and shares to other apps, and formats stored colours for
 * Color.parseColor.
 */
public final class EmailHelper {

    private EmailHelper() {
    }

    /** Opens a web or store link in whatever app handles it. */
    public static void openLink(Activity activity, String url) {
        // Null or empty input does nothing and shows no toast.
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the app's Play listing, in the store app if there is one, else in the browser. */
    public static void rateApp(Activity activity, String packageName) {
        openStore(activity, "market://details?id=" + packageName,
                "http://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openStoreListing(Activity activity, String packageName) {
        // Behaves the same as rateApp; both open the listing of the given package.
        rateApp(activity, packageName);
    }

    public static void openDeveloperPage(Activity activity, String developerId) {
        openStore(activity, "market://dev?id=" + developerId,
                "http://play.google.com/store/apps/dev?id=" + developerId);
    }

    /** Shares the text, followed by the app's store link, through a chooser. */
    public static void shareText(Activity activity, String text, String subject, String chooserTitle) {
        String link = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Null or empty text sends only the link; otherwise the link follows the text on its own
        // line.
        intent.putExtra(Intent.EXTRA_TEXT, (text == null || text.isEmpty()) ? link : text + "\n" + link);
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Shares an image file with the given app, or through a chooser when the package is empty. The
     * file goes out as a content:// Uri of the app's FileProvider.
     */
    public static void shareImage(Activity activity, Uri imageUri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // imageUri must hold a file path, because only its path is used. The authority must match
        // the provider declared in the manifest, and getUriForFile throws IllegalArgumentException
        // for a file outside the provider's configured paths.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(imageUri.getPath())));
        // Lets the receiving app read the content Uri without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When a package is given, the share goes straight to that app and the chooser is skipped;
        // if that app is not installed, start shows the toast.
        if (packageName == null || packageName.isEmpty()) {
            start(activity, Intent.createChooser(intent, "Share with.."));
            return;
        }
        intent.setPackage(packageName);
        start(activity, intent);
    }

    public static void sendEmail(Activity activity, String to, String subject, String body) {
        // SENDTO with a mailto Uri limits the handlers to mail apps; the address is also put in
        // EXTRA_EMAIL for apps that read it from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, Intent.createChooser(intent, "Send mail..."));
    }

    /** Sends the feedback with the star rating the user gave. */
    public static void sendFeedbackEmail(Activity activity, String to, String subject, String feedback, float rating) {
        // Example: a rating of 4.5 appends a blank line and then "Rating: 4.5" after the feedback.
        sendEmail(activity, to, subject, feedback + "\n\nRating: " + rating);
    }

    /** A stored colour ("ff0000", "#ff0000", "#80ff0000") as Color.parseColor reads it. */
    public static String formatColor(String color) {
        // Blank input becomes "#000000". Example: " ff0000 " is trimmed and becomes "#ff0000",
        // while "#80ff0000" is returned as it is.
        if (color == null || color.trim().isEmpty()) {
            return "#000000";
        }
        color = color.trim();
        return color.startsWith("#") ? color : "#" + color;
    }

    private static void openStore(Activity activity, String marketUri, String webUrl) {
        try {
            // Called directly rather than through start, so that ActivityNotFoundException reaches
            // this catch and triggers the web fallback.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app found to open this.", Toast.LENGTH_SHORT).show();
        }
    }
}
