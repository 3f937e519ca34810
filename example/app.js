// The example app's script: it gets the device token, turns pushes on, and chooses how they show.
CloudPush.showTrayNotificationsWhenFocused = true;
CloudPush.setFocusAppOnPush(false);
print('Tray notifications: ' + CloudPush.showTrayNotification +
    ', also when focused: ' + CloudPush.getShowTrayNotificationsWhenFocused() +
    ', tap opens the app: ' + CloudPush.showAppOnTrayClick);

CloudPush.retrieveDeviceToken({
    success: function (e) {
        print('Device token: ' + e.deviceToken);
        CloudPush.enabled = true;
        print('Pushes are on. Publish one on the topic ' + e.deviceToken + ' at tcp://127.0.0.1:1883');
    },
    error: function (e) {
        print('No device token: ' + e.error);
    }
});
