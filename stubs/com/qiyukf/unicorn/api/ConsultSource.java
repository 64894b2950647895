// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api) 6.x: only what this app calls.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public ConsultSource(String uri, String title, String custom) {
    }
}
