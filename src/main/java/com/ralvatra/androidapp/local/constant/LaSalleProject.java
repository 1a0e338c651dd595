package com.ralvatra.androidapp.local.constant;

import com.ralvatra.sdk.qtracker.ui.local.model.QProject;

import java.util.Arrays;
import java.util.List;

public class LaSalleProject {

    /**
     * The projects offered on the selection screen: project id, app id and the stored secret,
     * which QProject decrypts.
     */
    public static final List<QProject> Q_APP_INFO = Arrays.asList(
            new QProject("project-openday", "app-openday", "secret-openday"),
            new QProject("project-campus", "app-campus", "secret-campus"),
            new QProject("project-archive", "app-archive", "secret-archive"));
}
