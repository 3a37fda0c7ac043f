package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class CreateDocumentContract extends ColorResolver {
    public final String mimeType;

    public CreateDocumentContract(String mimeType) { this.mimeType = mimeType; }

    @Override
    public final CameraConfigUtils getSynchronousResult(HostActivity context, Object input) { return null; }

    @Override
    public final Intent createIntent(HostActivity context, Object input) {
        String archiveName = (String) input;
        return new Intent("android.intent.action.CREATE_DOCUMENT").setType(mimeType).putExtra("android.intent.extra.TITLE", archiveName);
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        if (resultCode != Activity.RESULT_OK) intent = null;
        if (intent != null) return intent.getData();
        return null;
    }
}
