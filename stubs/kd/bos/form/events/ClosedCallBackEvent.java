// Stand-in for the platform's event of a child form closing.
package kd.bos.form.events;

public class ClosedCallBackEvent {
}
