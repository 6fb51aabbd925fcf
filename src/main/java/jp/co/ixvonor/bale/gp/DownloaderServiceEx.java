package jp.co.ixvonor.bale.gp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public final class DownloaderServiceEx extends DownloaderService {
	@Override
	public String getAlarmReceiverClassName() {
		// The library sends its retry alarms here: the receiver that restarts this service.
		return AlarmReceiver.class.getName();
	}
	
	@Override
	public String getPublicKey() {
		return DeveloperAccount.DEVELOPER_ACCOUNT.BASE64_ENCODED_PUBLIC_KEY;
	}
	
	@Override
	public byte[] getSALT() {
		// The salt passed to the library's license handling.
		return "SALT_PLACEHOLDER".getBytes();
	}
}
