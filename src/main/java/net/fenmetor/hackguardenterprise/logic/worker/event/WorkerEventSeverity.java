/*
 * Orders alert severities from INFO at 0 to CRITICAL at 4 and compares a level with the raw int
 * severities that WorkerEvent stores.
 */
package net.fenmetor.hackguardenterprise.logic.worker.event;

public enum WorkerEventSeverity {
    INFO(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    CRITICAL(4);

    private int severity;

    private WorkerEventSeverity(int severity){
        this.severity = severity;
    }

    /**
     * Strictly greater: HIGH against 3 is false, against 2 true.
     */
    public boolean isSeverityWorseThan(int otherSeverity) {
        return this.severity > otherSeverity;
    }

    public boolean isSeverityLessThanOrEqual(int otherSeverity) {
        return this.severity <= otherSeverity;
    }

    public boolean isSeverityLessThan(int otherSeverity) {
        return this.severity < otherSeverity;
    }


    public int getValue(){
        return severity;
    }

    /**
     * Returns null for any int outside 0 to 4, such as 5 or -1.
     */
    public static WorkerEventSeverity findByInt(int severity){
        for(WorkerEventSeverity v : values()){
            if( v.getValue() == severity){
                return v;
            }
        }
        return null;
    }
}
