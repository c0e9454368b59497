// Stand-in for the host's billing service: keeps what it is sent.
package com.dorsadex.billing;

import com.dorsadex.odf2.service.billing.BillingService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordingBillingService implements BillingService {
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Override
    public boolean sendInfo(String text) {
        return sent.add(text);
    }

    public List<String> getSent() {
        return sent;
    }
}
