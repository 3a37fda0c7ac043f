package unnamed;

import android.content.Intent;

public final class CreateDocumentContract extends ColorResolver {
    public final String mimeType;

    public CreateDocumentContract(String mimeType) { this.mimeType = mimeType; }

    @Override
    public final CameraConfigUtils getSynchronousResult(HostActivity context, Object input) { return null; }

    @Override
    public final Intent createIntent(HostActivity context, Object contract) {
        String archiveName = (String) contract;
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT").setType(mimeType).putExtra("android.intent.extra.TITLE", archiveName);
        return intent;
    }

    @Override
    public final Object parseResult(Intent intent, int entryFlags) {
        if (entryFlags != -1) intent = null;
        if (intent != null) return intent.getData();
        return null;
    }
}
